/*
 * Builds a JSON-RPC request as a Json object. Its id comes from a counter shared by all instances.
 */
package com.lanlarex.janoslib.messagepump;

import java.util.Json;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A JSON-RPC 2.0 request, {"jsonrpc":"2.0","method":...,"id":n}, each with an id of its own.
 */
public class JsonRpcCommand {
    /**
     * AtomicInteger keeps ids distinct even when commands are built on several threads. The first
     * id is 1.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final Json _json = new Json();
    /**
     * The id is fixed when the command is built and is never reassigned.
     */
    private final int _id = NEXT_ID.getAndIncrement();

    public JsonRpcCommand(String method) {
        _json.put("jsonrpc", "2.0");
        _json.put("method", method);
        _json.put("id", _id);
    }

    public void put(String key, Object value) {
        _json.put(key, value);
    }

    /**
     * Replaces only the method, so the command keeps its original id.
     */
    public void setMethod(String method) {
        _json.put("method", method);
    }

    public int getId() {
        return _id;
    }

    public Json getJson() {
        return _json;
    }

    @Override
    public String toString() {
        return _json.toString();
    }
}
