/*
 * Empty base type that bounds the payload parameter of both request classes.
 */
package com.velrinex.teacher.fromstudent.net;

public class BaseResponseData {

}
