package com.mimevia.lib;

/**
 * The text field the native side is handed with its environment.
 */
public class TextField
{
}
