/*
 * Empty FileProvider subclass, giving a distinct class name with no added behaviour.
 */
package com.selvinor.adeasy.provider

import androidx.core.content.FileProvider

class MiFileProvider : FileProvider()
