package com.quaranix.android.lib;

/**
 * 自定义提示框（页面中只作字段类型使用）
 */
public class CustomAlertDialog {
}
