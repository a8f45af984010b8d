package com.talrafen.doudi.utils.musicutil;

public class AudioTaskCreator {
}
