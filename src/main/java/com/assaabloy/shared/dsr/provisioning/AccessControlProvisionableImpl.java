/*
 * Wraps another AccessControlProvisionable and forwards each interface call to it, passing
 * arguments through unchanged and returning the delegate's result as is. Its only state is the
 * delegate reference set by the constructor. Behaviour, validation and failures therefore all come
 * from the wrapped object. No method catches anything, so exceptions thrown by the delegate reach
 * the caller untouched.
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

public class AccessControlProvisionableImpl implements AccessControlProvisionable {

	/**
	 * Target of every forwarded call; it is assigned once in the constructor and never reassigned
	 * in this class, though it is not declared final.
	 */
	private AccessControlProvisionable provisionable;

	/**
	 * No null check is made here, so passing null still builds the wrapper, and the first
	 * forwarded call then throws NullPointerException.
	 */
	public AccessControlProvisionableImpl(AccessControlProvisionable provisionable) {
		this.provisionable = provisionable;
	}

	@Override
	public User addUser(User dbUser) {
		// Returns the delegate's User itself, so the caller gets exactly what the wrapped
		// implementation produced, which may or may not be the dbUser argument.
		return provisionable.addUser(dbUser);
	}

	@Override
	public Schedule addSchedule(Schedule schedule) {
		return provisionable.addSchedule(schedule);
	}

	@Override
	public Authorization addAuthorization(Authorization authorization) {
		return provisionable.addAuthorization(authorization);
	}

	@Override
	public void removeUserById(String userId) {
		provisionable.removeUserById(userId);

	}

	@Override
	public void removeUserCascading(String userId) {
		// Forwarded as its own call rather than built from removeUserById; this class adds no
		// cascading step, so any removal of related data happens in the delegate.
		provisionable.removeUserCascading(userId);

	}

	@Override
	public void removeAllUsers() {
		provisionable.removeAllUsers();

	}

	@Override
	public void removeAuthorizationById(String authorizationId) {
		provisionable.removeAuthorizationById(authorizationId);

	}

	@Override
	public void removeAllAuthorizations() {
		provisionable.removeAllAuthorizations();

	}

	@Override
	public void removeAllAccessPointModes() {
		provisionable.removeAllAccessPointModes();
		
	}

	@Override
	public void removeScheduleById(String scheduleId) {
		provisionable.removeScheduleById(scheduleId);

	}

	@Override
	public void removeAllSchedules() {
		provisionable.removeAllSchedules();

	}

	@Override
	public void modifyUser(User user) {
		provisionable.modifyUser(user);

	}

	@Override
	public void modifySchedule(Schedule schedule) {
		provisionable.modifySchedule(schedule);

	}

	@Override
	public Schedule getPredefinedSchedule(ScheduleType scheduleType) {
		// Both the ScheduleType and the returned Schedule pass through untouched, including a null
		// result if the delegate gives one.
		return provisionable.getPredefinedSchedule(scheduleType);
	}

	@Override
	public void saveAuthorization(Authorization authorization) {
		provisionable.saveAuthorization(authorization);

	}

	@Override
	public void modifyAuthorization(Authorization authorization) {
		provisionable.modifyAuthorization(authorization);

	}

	@Override
	public void addAccessPointMode(AccessPointMode accessPointMode) {
		provisionable.addAccessPointMode(accessPointMode);

	}

	@Override
	public void modifyAccessPointMode(AccessPointMode accessPointMode) {
		provisionable.modifyAccessPointMode(accessPointMode);

	}

	@Override
	public void removeAccessPointMode(String accessPointModeId) {
		provisionable.removeAccessPointMode(accessPointModeId);

	}

	@Override
	public void addDayException(DayException dayException) {
		provisionable.addDayException(dayException);

	}

	@Override
	public void modifyDayException(DayException dayException) {
		provisionable.modifyDayException(dayException);

	}

	@Override
	public void removeDayException(String dayExceptionId) {
		provisionable.removeDayException(dayExceptionId);

	}

	@Override
	public void addDayExceptionGroup(DayExceptionGroup dayExceptionGroup) {
		provisionable.addDayExceptionGroup(dayExceptionGroup);

	}

	@Override
	public void modifyDayExceptionGroup(DayExceptionGroup dayExceptionGroup) {
		provisionable.modifyDayExceptionGroup(dayExceptionGroup);

	}

	@Override
	public void removeDayExceptionGroup(String dayExceptionGroupId) {
		provisionable.removeDayExceptionGroup(dayExceptionGroupId);

	}

	@Override
	public void addDayPeriod(DayPeriod dayPeriod) {
		provisionable.addDayPeriod(dayPeriod);

	}

	@Override
	public void modifyDayPeriod(DayPeriod dayPeriod) {
		provisionable.modifyDayPeriod(dayPeriod);

	}

	@Override
	public void removeDayPeriod(String dayPeriodId) {
		provisionable.removeDayPeriod(dayPeriodId);

	}

	@Override
	public void addCardholder(Cardholder internalCardholder) {
		provisionable.addCardholder(internalCardholder);

	}

	@Override
	public void modifyCardholder(Cardholder internalCardholder) {
		provisionable.modifyCardholder(internalCardholder);

	}

	@Override
	public void removeCardholder(Cardholder internalCardholder) {
		provisionable.removeCardholder(internalCardholder);

	}

	/**
	 * Access point comes first and user id second, matching the interface; both are plain Strings,
	 * so swapping them by mistake would still compile.
	 */
	@Override
	public void updateOneTimeAuthUseCount(String accessPoint, String userId) {
		provisionable.updateOneTimeAuthUseCount(accessPoint, userId);
	}

	@Override
	public void changeSerialNumber(BoardSerialNumber boardSerialNumber) {
		provisionable.changeSerialNumber(boardSerialNumber);
	}

	@Override
	public void removeBoardSerialNumberData(String accessPointId) {
		provisionable.removeBoardSerialNumberData(accessPointId);

	}
	
	/**
	 * The delegate receives the caller's own list object, so later changes the caller makes to
	 * that list are visible to whatever the delegate kept.
	 */
	@Override
	public void bulkAddUser(List<User> userList) {
		provisionable.bulkAddUser(userList);

	}
	
	@Override
	public void bulkAddDayPeriod(List<DayPeriod> dayPeriodList) {
		provisionable.bulkAddDayPeriod(dayPeriodList);
	}
	
	@Override
	public void bulkAddDayException(List<DayException> dayExceptionList) {
		provisionable.bulkAddDayException(dayExceptionList);
		
	}

	@Override
	public void bulkAddDayExceptionGroup(List<DayExceptionGroup> dayExceptionGroupList) {
		provisionable.bulkAddDayExceptionGroup(dayExceptionGroupList);
		
	}

	@Override
	public void bulkAddSchedule(List<Schedule> scheduleList) {
		provisionable.bulkAddSchedule(scheduleList);
		
	}

	@Override
	public void bulkAddAuthorization(Set<ImportedAuthorization> newAuthorizations, Set<ImportedAuthorization> oldAuthorizations) {
		// The two sets keep their parameter roles: new authorizations first, old authorizations
		// second.
		provisionable.bulkAddAuthorization(newAuthorizations, oldAuthorizations);
	}

	@Override
	public void removeAllAccessPoint() {
		// This and the singular removeAll methods below each forward to their own delegate method,
		// not to removeAllUsers, removeAllSchedules or removeAllAuthorizations.
		provisionable.removeAllAccessPoint();
	}

	@Override
	public void removeAllUser() {
		provisionable.removeAllUser();
		
	}

	@Override
	public void removeAllDayPeriod() {
		provisionable.removeAllDayPeriod();
		
	}

	@Override
	public void removeAllDayException() {
		provisionable.removeAllDayException();
		
	}

	@Override
	public void removeAllDayExceptionGroup() {
		provisionable.removeAllDayExceptionGroup();
		
	}

	@Override
	public void removeAllSchedule() {
		provisionable.removeAllSchedule();
		
	}

	@Override
	public void removeAllAuthorization() {
		provisionable.removeAllAuthorization();
		
	}

	@Override
	public List<ImportedAuthorization> getExistingAuthorizations(Set<String> authorizationIds) {
		// Returns the delegate's list directly, so callers share the same List object the delegate
		// built.
		return provisionable.getExistingAuthorizations(authorizationIds);
	}
	
}
