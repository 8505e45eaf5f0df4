package io.privonor.utils

/**
 * A span or point of time in milliseconds (a point counts from the epoch).
 */
data class Time(val millis: Long) : Comparable<Time> {
    fun toMillis(): Long = millis

    operator fun minus(other: Time): Time = Time(millis - other.millis)

    operator fun plus(other: Time): Time = Time(millis + other.millis)

    override fun compareTo(other: Time): Int = millis.compareTo(other.millis)
}

fun now(): Time = Time(System.currentTimeMillis())

fun millis(value: Long): Time = Time(value)

fun seconds(value: Long): Time = Time(value * 1000)

fun minutes(value: Long): Time = Time(value * 60_000)

fun days(value: Long): Time = Time(value * 86_400_000)
