/*
 * The three structures a Reflection can follow, stored in its method field.
 */
package uk.brivelin.cyberalexreflectpoc_v0.data

enum class ReflectionMethod {
    WhatSoNow,
    Gibbs,
    OpenNotes
}
