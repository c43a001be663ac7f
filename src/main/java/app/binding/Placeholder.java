/*
 * Empty package-private class with no members or behaviour.
 */
package app.binding;

class Placeholder {
}
