/*
 * Empty marker class with no members or behaviour.
 */
package com.selvinor.adeasy.utils

class KotlinCodeSugar
