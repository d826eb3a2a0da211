/*
 * An unchecked exception offering only the no-argument and message constructors.
 */
package com.evlarix.afk

class NumbericException extends RuntimeException {
    NumbericException() {
        super()
    }

    NumbericException(String s) {
        super(s)
    }
}
