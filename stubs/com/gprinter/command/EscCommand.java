// Stand-in for the Gprinter SDK's EscCommand (com.gprinter.command, not served): a small working
// replacement holding only what the app calls, the ENABLE switch that LabelCommand.addTear takes.
package com.gprinter.command;

public class EscCommand {

    public enum ENABLE {
        ON
    }
}
