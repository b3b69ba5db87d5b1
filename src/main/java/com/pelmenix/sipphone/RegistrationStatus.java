/*
 * Lists the account registration states: in progress, connected, disconnected, error.
 */
package com.pelmenix.sipphone;

/**
 * 账号注册状态.
 */
public enum RegistrationStatus {
    inprogress,
    connected,
    disconnected,
    error
}
