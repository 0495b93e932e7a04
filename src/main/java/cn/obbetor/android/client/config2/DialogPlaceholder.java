/*
 * Declares an empty public class with no fields, methods or declared constructors.
 */
package cn.obbetor.android.client.config2;

public class DialogPlaceholder {
}
