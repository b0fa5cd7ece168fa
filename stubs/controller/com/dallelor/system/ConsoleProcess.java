/*
 * Stand-in for the controller runtime's ConsoleProcess, which runs a command in the controller's
 * console. This runs nothing: it prints the command on standard output.
 */
package com.dallelor.system;

public class ConsoleProcess {
    private final String _command;

    public ConsoleProcess(String command) {
        _command = command;
    }

    public void waitPrompt() {
        System.out.println(_command);
    }
}
