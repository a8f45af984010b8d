package com.talrafen.doudi.base;

import androidx.core.content.FileProvider;

/** Serves the app's files to other apps under com.talrafen.doudi.myfileprovider. */
public class MyFileProvider extends FileProvider {
}
