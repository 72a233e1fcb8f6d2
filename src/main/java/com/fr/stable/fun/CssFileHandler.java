package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * Gives style files that join the client bundle.
 */
public interface CssFileHandler extends Mutable {

    String[] pathsForFiles();
}
