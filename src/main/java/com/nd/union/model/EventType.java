package com.nd.union.model;

/**
 * The role events a game reports.
 */
public enum EventType {
    ENTER_GAME, CREATE_ROLE, UPGRADE_LEVEL
}
