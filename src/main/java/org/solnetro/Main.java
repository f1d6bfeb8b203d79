package org.solnetro;

/**
 * Empty class with no members and no entry point.
 */
public class Main {
}
