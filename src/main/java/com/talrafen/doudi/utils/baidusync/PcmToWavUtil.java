package com.talrafen.doudi.utils.baidusync;

public class PcmToWavUtil {
}
