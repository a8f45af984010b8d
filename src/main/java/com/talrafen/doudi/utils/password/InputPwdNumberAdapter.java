package com.talrafen.doudi.utils.password;

public class InputPwdNumberAdapter {
}
