package com.telrorex.hhcx

/**
 * Marks an Activity or Fragment whose @Subscribe methods receive EventBus events: BaseActivity and
 * BaseFragment register it while it lives.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class BindEventBus
