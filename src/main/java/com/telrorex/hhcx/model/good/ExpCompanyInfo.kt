/*
 * Pairs a nullable name and delivery_company_id, both defaulting to empty strings.
 */
package com.telrorex.hhcx.model.good

data class ExpCompanyInfo(val name: String? = "", val delivery_company_id: String? = "")
