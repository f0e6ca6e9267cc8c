package com.assaabloy.shared.dsr.model.external;

/**
 * The kinds of entity that the access control data is made of.
 */
public enum EntityType {
    USER, CARDHOLDER, AUTHORIZATION, SCHEDULE, ACCESSPOINT, ACCESSPOINTMODE, DAYEXCEPTION, DAYEXCEPTIONGROUP, DAYPERIOD
}
