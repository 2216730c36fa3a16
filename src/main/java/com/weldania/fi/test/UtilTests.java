/*
 * An empty test class that declares no members or test methods.
 */
package com.weldania.fi.test;

public class UtilTests {
}
