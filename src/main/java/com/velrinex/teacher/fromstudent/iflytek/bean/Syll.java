package com.velrinex.teacher.fromstudent.iflytek.bean;

/**
 * A syllable of a word; the results read here carry none.
 */
public class Syll {
}
