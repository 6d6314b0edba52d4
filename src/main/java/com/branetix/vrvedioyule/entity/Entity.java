package com.branetix.vrvedioyule.entity;

/**
 * 实体基类
 */


public class Entity {
}
