// Stand-in for the FastBle library's error (com.clj.fastble.exception.BleException, not served):
// what the plain stand-in radio in BleManager reports on a failed connect or write.
package com.clj.fastble.exception;

public class BleException {

    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "BleException { description='" + description + "' }";
    }
}
