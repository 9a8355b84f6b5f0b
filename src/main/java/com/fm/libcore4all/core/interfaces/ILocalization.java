package com.fm.libcore4all.core.interfaces;

/**
 * A source of localized texts. It is used as a type only: the application's localization is
 * handed through it to code that formats localized texts.
 */
public interface ILocalization {
}
