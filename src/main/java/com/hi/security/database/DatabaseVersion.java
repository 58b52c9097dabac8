/*
 * Runtime-retained method annotation whose old value names the schema version an upgrade step
 * starts from, found by reflection during upgrades.
 */
package com.hi.security.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法上标记该方法所升级的版本:
 * 
 * 比如：@DatabaseVersion(old=1) public void upgradeV1toV2(SQLiteDatabase db)
 * 表示version为1 升级到version为2时需要执行的数据库操作
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DatabaseVersion {
	int old() default -1;
}
