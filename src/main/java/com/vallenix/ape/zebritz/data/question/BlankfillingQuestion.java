/*
 * Question subtype for fill-in-the-blank items, carrying the content and its answer.
 */
package com.vallenix.ape.zebritz.data.question;

public class BlankfillingQuestion extends Question {
    public String content;
    public String answer;
}
