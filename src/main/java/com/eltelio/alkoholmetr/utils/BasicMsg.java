/*
 * Holds a numeric code and a text message that cannot change after construction. DrinksManager
 * receives one in the Api error callback.
 */
package com.eltelio.alkoholmetr.utils;

public class BasicMsg
    {
    private String _msg;
    private int _code;

    public BasicMsg(int code, String msg)
        {
        _code = code;
        _msg = msg;
        }

    public String get_msg()
        {
        return _msg;
        }

    public int get_code()
        {
        return _code;
        }
    }
