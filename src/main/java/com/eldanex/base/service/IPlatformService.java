package com.eldanex.base.service;

/**
 * The folders of this device: system (settings, database, logs) and data (received files).
 */
public interface IPlatformService {
}
