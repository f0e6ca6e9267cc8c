/*
 * Declares the provisioning operations for an access-control store. It has single add, modify and
 * remove calls for users, schedules, authorizations, access point modes, day exceptions, day
 * exception groups, day periods and cardholders, plus bulk imports and wipe-all calls. Only five
 * methods return data: addUser, addSchedule, addAuthorization, getPredefinedSchedule and
 * getExistingAuthorizations. The interface itself fixes no order of calls.
 */
package com.assaabloy.shared.dsr.provisioning;

import com.assaabloy.shared.dsr.model.internal.Authorization;
import com.assaabloy.shared.dsr.model.internal.BoardSerialNumber;
import com.assaabloy.shared.dsr.model.internal.Cardholder;
import com.assaabloy.shared.dsr.model.internal.ImportedAuthorization;
import com.assaabloy.shared.dsr.model.internal.User;
import com.assaabloy.shared.dsr.model.internal.accesspointmode.AccessPointMode;
import com.assaabloy.shared.dsr.model.internal.schedule.DayException;
import com.assaabloy.shared.dsr.model.internal.schedule.DayExceptionGroup;
import com.assaabloy.shared.dsr.model.internal.schedule.DayPeriod;
import com.assaabloy.shared.dsr.model.internal.schedule.Schedule;
import com.assaabloy.shared.dsr.model.internal.schedule.ScheduleType;

import java.util.List;
import java.util.Set;

public interface AccessControlProvisionable {

	/**
	 * Unlike the modify and remove methods, this returns a User, so callers can use the object the
	 * implementation hands back rather than the one they passed in.
	 */
	User addUser(User dbUser);

	Schedule addSchedule(Schedule schedule);

	Authorization addAuthorization(Authorization authorization);

	void removeUserById(String userId);

	void removeUserCascading(String userId);

	void removeAllUsers();

	void removeAuthorizationById(String authorizationId);

	void removeAllAuthorizations();

	void removeAllAccessPointModes();
	
	void removeScheduleById(String scheduleId);

	void removeAllSchedules();

	void modifyUser(User user);
	
	Schedule getPredefinedSchedule(ScheduleType scheduleType);
	
	void modifySchedule(Schedule schedule);

	/**
	 * Sits beside addAuthorization and modifyAuthorization with no stated difference, so the
	 * implementation decides what saving means compared with either.
	 */
	void saveAuthorization(Authorization authorization);

	void modifyAuthorization(Authorization authorization);

	void addAccessPointMode(AccessPointMode accessPointMode);

	void modifyAccessPointMode(AccessPointMode accessPointMode);

	void removeAccessPointMode(String accessPointModeId);

	void addDayException(DayException dayException);

	void modifyDayException(DayException dayException);

	void removeDayException(String dayExceptionId);

	void addDayExceptionGroup(DayExceptionGroup dayExceptionGroup);

	void modifyDayExceptionGroup(DayExceptionGroup dayExceptionGroup);

	void removeDayExceptionGroup(String dayExceptionGroupId);

	void addDayPeriod(DayPeriod dayPeriod);

	void modifyDayPeriod(DayPeriod dayPeriod);

	void removeDayPeriod(String dayPeriodId);

	void addCardholder(Cardholder internalCardholder);

	void modifyCardholder(Cardholder internalCardholder);

	/**
	 * Takes the whole Cardholder object, whereas every other single removal here takes a String
	 * id.
	 */
	void removeCardholder(Cardholder internalCardholder);

	void changeSerialNumber(BoardSerialNumber boardSerialNumber);

	void updateOneTimeAuthUseCount(String accessPoint, String userId);

	void removeBoardSerialNumberData(String accessPointId);

	void bulkAddUser(List<User> userList);

	void bulkAddDayPeriod(List<DayPeriod> dayPeriodList);

	void bulkAddDayException(List<DayException> dayExceptionList);

	void bulkAddDayExceptionGroup(List<DayExceptionGroup> dayExceptionGroupList);

	void bulkAddSchedule(List<Schedule> scheduleList);

	/**
	 * Both collections are Sets, so imported authorizations that are equal under
	 * ImportedAuthorization's equals collapse before the call.
	 */
	void bulkAddAuthorization(Set<ImportedAuthorization> newAuthorizations, Set<ImportedAuthorization> oldAuthorizations);

	/**
	 * The singular-named removeAll methods from here on are abstract methods separate from
	 * removeAllUsers, removeAllSchedules and removeAllAuthorizations above, and an implementation
	 * must supply each one.
	 */
	void removeAllAccessPoint();

	void removeAllUser();

	void removeAllDayPeriod();

	void removeAllDayException();

	void removeAllDayExceptionGroup();

	void removeAllSchedule();

	void removeAllAuthorization();

	/**
	 * Takes ids as a Set and returns a List whose elements have the same type that
	 * bulkAddAuthorization consumes.
	 */
	List<ImportedAuthorization> getExistingAuthorizations(Set<String> authorizationIds);

}
