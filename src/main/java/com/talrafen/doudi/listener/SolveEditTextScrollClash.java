package com.talrafen.doudi.listener;

public class SolveEditTextScrollClash {
}
