package com.nd.analytics.model.entity;

/**
 * A login: the target is the user id.
 */
public class LoginEntity extends BaseSingleEntity {
}
