package com.hi.security.function.clean.file;

/**
 * Kinds of user files the cleaner tells apart.
 */
public enum FileType {
    IMAGE,
    VIDEO,
    MUSIC,
    DOCUMENT,
    COMPRESSION
}
