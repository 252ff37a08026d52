/*
 * Renders Mustache templates from a source string and a data object.
 */
package com.syrirel.vsa.android.util;

import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

public class MustacheRenderer {
    private final Mustache.Compiler compiler = createCompiler();

    public String renderTemplate(String source, Object context) {
        // the template is compiled on every call
        Template template = compiler.compile(source);
        return template.execute(context);
    }

    private Mustache.Compiler createCompiler() {
        // Missing variables render as empty text instead of throwing, and empty strings count as
        // false in sections.
        return Mustache.compiler().defaultValue("").emptyStringIsFalse(true);
    }
}
