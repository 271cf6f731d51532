// Stand-in for the TakePhoto library's error type.
package com.jph.takephoto.model;

public class TException extends Exception {

    public TException(String message) {
        super(message);
    }
}
