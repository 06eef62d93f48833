// Stand-in for the Kaltura client library enum QuestionType, written from this app's callers.
// The kind of a quiz question: multiple choice, true/false, or a reflection point (a pause with one answer to
// acknowledge). Read from the wire by name.
package com.kaltura.client.enums;

/**
 * Only three question types are here; the library's enum has more.
 */
public enum QuestionType {
    MULTIPLE_CHOICE_ANSWER,
    TRUE_FALSE,
    REFLECTION_POINT
}
