// Stand-in for the Baidu speech synthesis SDK's Conditions (model query filter).
package com.baidu.tts.client.model;

import java.util.HashSet;
import java.util.Set;

public class Conditions {

    final Set<String> languages = new HashSet<String>();

    public void appendLanguage(String language) {
        languages.add(language);
    }
}
