/*
 * Holds a formula function's name, description and class name, fixed in the constructor and read
 * through getters.
 */
package com.fr.stable.script;

/**
 * A formula function that a plugin defines.
 */
public class FunctionDef {

    private final String name;
    private final String description;
    /**
     * Only a name; nothing here loads or checks the class.
     */
    private final String className;

    public FunctionDef(String name, String description, String className) {
        this.name = name;
        this.description = description;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getClassName() {
        return className;
    }
}
