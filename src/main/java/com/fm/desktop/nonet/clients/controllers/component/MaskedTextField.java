/*
 * Text field that keeps a digits-only value inside a fixed mask. The constructor records where the
 * '#' slots are and installs a TextFormatter that sends every edit through applyMask. applyMask
 * maps the edit's range onto digit indexes with countSlotsBefore, splices the inserted digits into
 * the old digits and cuts the result to the slot count. It then rebuilds the whole text with
 * formatDigits and places the caret with caretAfterDigits, so the text always fits the mask or is
 * empty.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * Text field that keeps the mask given to its constructor, e.g. "(###) ###-##-##". Each '#' is a
 * slot for one digit and every other character is shown as it is. Only digits are taken: typed or
 * pasted text is reduced to its digits, which fill the slots in order; deleting removes digits,
 * also when the caret stands at a mask character. While no digit is entered the field is empty and
 * shows the mask as its prompt; getPlainText() returns the digits alone.
 */
public class MaskedTextField extends TextField {

    private static final char DIGIT_SLOT = '#';
    private static final char EMPTY_SLOT = '_';

    /**
     * A null mask becomes "", which has no slots, so every digit is cut away and the field stays
     * empty.
     */
    private final String mask;

    /**
     * Index in the mask of each digit slot, in order.
     */
    private final int[] slotPositions;

    public MaskedTextField(String mask) {
        super();
        this.mask = (mask == null) ? "" : mask;
        this.slotPositions = findSlotPositions(this.mask);

        // The prompt shows each slot as an underscore: "(###) ###-##-##" becomes "(___)
        // ___-__-__".
        setPromptText(this.mask.replace(DIGIT_SLOT, EMPTY_SLOT));
        // Installed after slotPositions is set, because applyMask reads it on the first edit.
        setTextFormatter(new TextFormatter<String>(this::applyMask));
    }

    /**
     * The digits entered, without the mask characters: "(900) 123-45-67" gives "9001234567".
     */
    public String getPlainText() {
        // Only characters at slot positions count, so mask characters and "_" fillers never appear
        // in the result.
        return extractDigits(getText());
    }

    /**
     * Every edit is turned into a replacement of the whole text by the masked form of the new
     * digits; the caret goes after the last digit that the edit put in or kept before it.
     */
    protected TextFormatter.Change applyMask(TextFormatter.Change change) {
        // Caret and selection moves with no text change pass through untouched.
        if (!change.isContentChange()) {
            return change;
        }

        final String oldText = change.getControlText();
        final String oldDigits = extractDigits(oldText);
        final String insertedDigits = keepDigitsOnly(change.getText());

        // Text with no digit in it (a letter, a space) is refused, so it cannot wipe a selection.
        if (!change.getText().isEmpty() && insertedDigits.isEmpty()) {
            // Returning null from a TextFormatter filter rejects the change, so the text and caret
            // stay as they were.
            return null;
        }

        int start = change.getRangeStart();
        int end = change.getRangeEnd();

        // Digits standing before the start and before the end of the replaced range.
        int digitsBeforeStart = Math.min(countSlotsBefore(start), oldDigits.length());
        // With mask "(###) ###-##-##" (slots at 1,2,3,6,7,8,10,11,13,14) and start 6, three slots
        // lie before it. Clamping to the digit count makes any position among empty "_" slots
        // count as the end of the digits.
        int digitsBeforeEnd = Math.min(countSlotsBefore(end), oldDigits.length());

        // A deletion that covers only mask characters deletes the digit next to them: the one
        // before for backspace, the one after for delete.
        boolean deletion = change.getText().isEmpty() && end > start;
        // Example on "(9001) ..." shown as "(900) 1__-__-__": backspace with the caret at 5
        // deletes range 4–5, ")", and both counts are 3. Start drops to 2, so the digits become
        // "90"+"1" = "901".
        if (deletion && digitsBeforeStart == digitsBeforeEnd) {
            // For the delete key the control caret sits at the start of the range. For backspace
            // it sits at its end, which here is the test.
            boolean backspace = change.getControlCaretPosition() >= end;
            if (backspace) {
                digitsBeforeStart = Math.max(0, digitsBeforeStart - 1);
            } else {
                digitsBeforeEnd = Math.min(oldDigits.length(), digitsBeforeEnd + 1);
            }
        }

        // Typing "5" at caret 7 in "(900) 1__-__-__" gives start = end = 7, four digits before it,
        // and new digits "90015".
        String newDigits = oldDigits.substring(0, digitsBeforeStart) + insertedDigits + oldDigits.substring(digitsBeforeEnd);
        if (newDigits.length() > slotPositions.length) {
            // The combined digits are cut from the end, so when the field is full, an inserted
            // digit pushes the last digit out.
            newDigits = newDigits.substring(0, slotPositions.length);
        }

        // Clamped in case the cut above also removed some of the inserted digits.
        int digitsBeforeCaret = Math.min(digitsBeforeStart + insertedDigits.length(), newDigits.length());

        String newText = formatDigits(newDigits);
        int caret = caretAfterDigits(digitsBeforeCaret, newText.length());

        // The whole old text is replaced, so the formatter, not the edit's own range, decides the
        // result.
        change.setRange(0, oldText.length());
        change.setText(newText);
        change.selectRange(caret, caret);

        return change;
    }

    /**
     * The mask with its slots filled by the digits and the rest of the slots shown empty; no
     * digits give an empty text.
     */
    protected String formatDigits(String digits) {
        if (digits.isEmpty()) {
            // An empty result also removes the mask characters, so the field becomes empty and its
            // prompt shows again.
            return "";
        }

        StringBuilder result = new StringBuilder(mask.length());
        int digitIndex = 0;
        for (int i = 0; i < mask.length(); i++) {
            char maskChar = mask.charAt(i);
            if (maskChar == DIGIT_SLOT) {
                if (digitIndex < digits.length()) {
                    result.append(digits.charAt(digitIndex));
                    digitIndex++;
                } else {
                    result.append(EMPTY_SLOT);
                }
            } else {
                result.append(maskChar);
            }
        }
        return result.toString();
    }

    /**
     * The digits standing in the slots of a masked text.
     */
    protected String extractDigits(String maskedText) {
        StringBuilder digits = new StringBuilder();
        if (maskedText != null) {
            for (int slotPosition : slotPositions) {
                // The length check covers a text shorter than the mask, such as the empty text;
                // "_" and other non-digits at a slot are skipped.
                if (slotPosition < maskedText.length() && isAsciiDigit(maskedText.charAt(slotPosition))) {
                    digits.append(maskedText.charAt(slotPosition));
                }
            }
        }
        return digits.toString();
    }

    /**
     * Counts slots strictly left of position, which is the number of slots before a caret standing
     * at that index.
     */
    protected int countSlotsBefore(int position) {
        int count = 0;
        for (int slotPosition : slotPositions) {
            if (slotPosition < position) {
                count++;
            }
        }
        return count;
    }

    /**
     * Caret position right after the given number of digits; with none, before the first slot.
     */
    protected int caretAfterDigits(int digitCount, int textLength) {
        int caret = 0;
        if (textLength > 0 && slotPositions.length > 0) {
            if (digitCount <= 0) {
                caret = slotPositions[0];
            } else {
                // Four digits put the caret at slotPositions[3] + 1 = 7, just after the fourth
                // digit.
                caret = slotPositions[digitCount - 1] + 1;
            }
        }
        // The clamp gives 0 for an empty text and keeps the caret inside a shorter text.
        return Math.min(caret, textLength);
    }

    protected static String keepDigitsOnly(String text) {
        StringBuilder digits = new StringBuilder();
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (isAsciiDigit(c)) {
                    digits.append(c);
                }
            }
        }
        return digits.toString();
    }

    protected static boolean isAsciiDigit(char c) {
        // Only '0' to '9' pass; other Unicode digits are treated as non-digits and refused.
        return c >= '0' && c <= '9';
    }

    /**
     * Two passes: the first counts the slots to size the array, the second records their indexes.
     */
    protected static int[] findSlotPositions(String mask) {
        int count = 0;
        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == DIGIT_SLOT) {
                count++;
            }
        }

        int[] positions = new int[count];
        int index = 0;
        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == DIGIT_SLOT) {
                positions[index] = i;
                index++;
            }
        }
        return positions;
    }
}
