/*
 * Empty package-private class with no members or behaviour.
 */
package net.jalvovia.client;

class Stub {
}
