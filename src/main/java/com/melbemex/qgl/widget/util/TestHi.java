/*
 * Builds a fixed greeting string, prints it to standard output, then returns it.
 */
package com.melbemex.qgl.widget.util;

public class TestHi {

    public String sayHi() {
        String hi = "hi jdoe42";
        System.out.println(hi);
        return hi;
    }

}
