/*
 * Carries a refresher id and an error code, with no behaviour of its own.
 */
package com.telnelio.data.entity;

public class CreateRefresherResult 
{
    public String refresherId;
    public int errorCode;
}
