package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * Gives script files that join the client bundle.
 */
public interface JavaScriptFileHandler extends Mutable {

    String[] pathsForFiles();
}
