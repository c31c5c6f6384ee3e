package com.quaralia.check.controller;

/**
 * Controller基类
 */
public abstract class BaseController {
}
