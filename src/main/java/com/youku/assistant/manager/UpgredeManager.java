/*
 * Declares a public class with no fields or methods.
 */
package com.youku.assistant.manager;

public class UpgredeManager {
}
