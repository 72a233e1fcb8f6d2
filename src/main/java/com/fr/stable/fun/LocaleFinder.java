package com.fr.stable.fun;

/**
 * Names a plugin's locale file, without extension.
 */
public interface LocaleFinder extends Level {

    String find();
}
