/*
 * Stand-in for the controller runtime's message pump. A posted message is printed on standard
 * output as one line "<type> <text>", and each line typed on standard input in that form is a
 * message delivered to the program, as the controller's web server delivers the web page's.
 */
package com.dallelor.system;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MessagePump {
    private static BufferedReader Input = null;

    /**
     * Blocks until the next message arrives; null once standard input has ended.
     */
    public static SystemMsg getMessage() throws IOException {
        if (null == Input) {
            Input = new BufferedReader(new InputStreamReader(System.in));
        }
        String line;
        while (null != (line = Input.readLine())) {
            String[] parts = line.trim().split(" ", 2);
            try {
                return new SystemMsg(Integer.parseInt(parts[0]), 1 < parts.length ? parts[1] : "");
            } catch (NumberFormatException ex) {
                System.out.println("message pump: a line is <type> <text>, not: " + line);
            }
        }
        return null;
    }

    public static synchronized void postMessage(SystemMsg message) {
        System.out.println(message.getType() + " " + message.getText());
    }
}
