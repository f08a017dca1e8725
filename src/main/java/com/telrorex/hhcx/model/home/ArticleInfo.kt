/*
 * Holds an article title and body, each nullable and defaulting to empty.
 */
package com.telrorex.hhcx.model.home

data class ArticleInfo(
    val title: String? ="",
    val content: String? =""
)
