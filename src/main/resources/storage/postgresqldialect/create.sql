create table if not exists assaabloy_core_database_version (dsr_id varchar(255) not null, dsr_version int4 not null, primary key (dsr_id))
create table assaabloy_core_accesspoint (dsr_id varchar(255) not null, dsr_doortypeid varchar(255), dsr_confirmed bool, dsr_connected bool, dsr_online bool, dsr_radioinitialized bool, dsr_serialnumber varchar(255), dsr_actualserialnumber varchar(255), dsr_ipaddress varchar(255), dsr_synchstatus varchar(255), dsr_statusdescription varchar(255), dsr_firmwareupgradestatus varchar(255), dsr_radiofirmwareupgradestatus varchar(255), dsr_readerfirmwareupgradestatus varchar(255), dsr_readerfirmwareupgradedetailedstatus varchar(255), dsr_lastsynctime timestamp, dsr_timeoflastcommunicationerror timestamp, dsr_timeoflastfirmwareupgrade timestamp, dsr_timeoflasthousekeeping timestamp, dsr_timeoflastradiofirmwareupgrade timestamp, dsr_timeoflastreaderfirmwareupgrade timestamp, primary key (dsr_id))
create table assaabloy_core_accesspoint_doorattributes (dsr_id varchar(255) not null, dsr_stringvalue varchar(255), dsr_name varchar(255) not null, primary key (dsr_id, dsr_name))
create table assaabloy_core_accesspointmode (dsr_id varchar(255) not null, dsr_schedule varchar(255), dsr_accesspointmodetype varchar(255), primary key (dsr_id))
create table assaabloy_core_accesspointmodedoors (dsr_modeid varchar(255) not null, dsr_accesspointmode_accesspoint varchar(255))
create table assaabloy_core_accesspointsystemconfig (dsr_id varchar(255) not null, dsr_accesspoint_id varchar(255), dsr_configcode int4, dsr_systemconfigvalue varchar(255), primary key (dsr_id))
create table assaabloy_core_alarmdefinition (dsr_id varchar(255) not null, dsr_alarmcode int4, dsr_doortypeid varchar(255), primary key (dsr_id))
create table assaabloy_core_authorization (dsr_id varchar(255) not null, dsr_schedule varchar(255), dsr_usecount int4, primary key (dsr_id))
create table assaabloy_core_authorization_authorizationtypes (dsr_authorizationid varchar(255) not null, dsr_authorizationtype varchar(255))
create table assaabloy_core_authorizationdoors (dsr_authorizationid varchar(255) not null, dsr_auth_accesspoint varchar(255))
create table assaabloy_core_authorizationusers (dsr_authorizationid varchar(255) not null, dsr_auth_user varchar(255) not null, dsr_usecount int4 not null, primary key (dsr_authorizationid, dsr_auth_user, dsr_usecount))
create table assaabloy_core_boardserialnumber (dsr_id varchar(255) not null, dsr_lock_id varchar(255), dsr_mode varchar(255), dsr_powertype varchar(255), dsr_oldinternalserialnumber varchar(255), dsr_newserialnumber varchar(255), dsr_synchstatus varchar(255), dsr_timestamp timestamp, primary key (dsr_id))
create table assaabloy_core_callbackendpoint (dsr_id varchar(255) not null, dsr_url varchar(255), primary key (dsr_id))
create table assaabloy_core_cardholder (dsr_id varchar(255) not null, dsr_cardholderid varchar(255), dsr_synchstatus varchar(255), primary key (dsr_id))
create table assaabloy_core_command_queue_message (dsr_messageid int8 not null, dsr_messageindex int8, dsr_accesspointid varchar(255), dsr_commandtype varchar(255), dsr_phase int4, dsr_message text, dsr_housekeeping bool, dsr_ota bool, dsr_retrycount int4, primary key (dsr_messageid))
create table assaabloy_core_communicationendpoint (dsr_id varchar(255) not null, dsr_previousurl varchar(255), dsr_previouscredential varchar(255), dsr_previousaesenabled bool, dsr_currenturl varchar(255), dsr_currentcredential varchar(255), dsr_currentaesenabled bool, dsr_nexturl varchar(255), dsr_nextcredential varchar(255), dsr_nextaesenabled bool, dsr_aesenabled bool, dsr_keychangedate timestamp, primary key (dsr_id))
create table assaabloy_core_communicationendpoint_accesspoints (dsr_endpointid varchar(255) not null, dsr_accesspointid varchar(255) not null, primary key (dsr_endpointid, dsr_accesspointid))
create table assaabloy_core_configitemdefinition (dsr_id varchar(255) not null, dsr_code int4, dsr_name varchar(255), primary key (dsr_id))
create table assaabloy_core_dayexception (dsr_id varchar(255) not null, primary key (dsr_id))
create table assaabloy_core_dayexceptiongroup (dsr_id varchar(255) not null, primary key (dsr_id))
create table assaabloy_core_dayexceptiongroup_dayexceptions (dsr_dayexceptiongroupid varchar(255) not null, dsr_dayexceptionid varchar(255) not null, primary key (dsr_dayexceptiongroupid, dsr_dayexceptionid))
create table assaabloy_core_dayperiod (dsr_id varchar(255) not null, primary key (dsr_id))
create table assaabloy_core_defaultconfigitem (dsr_id varchar(255) not null, dsr_doortypeid varchar(255), dsr_configitemid varchar(255), dsr_value varchar(255), primary key (dsr_id))
create table assaabloy_core_defaultfilter (dsr_id varchar(255) not null, dsr_name varchar(255), dsr_value varchar(255), primary key (dsr_id))
create table assaabloy_core_doortype (dsr_id varchar(255) not null, dsr_displayname varchar(255), primary key (dsr_id))
create table assaabloy_core_logentry (dsr_logid int8 not null, dsr_tempprimarykey varchar(255), dsr_originid varchar(255), dsr_logorigintype varchar(255), dsr_family varchar(255), dsr_code varchar(255), dsr_timestamp timestamp, dsr_userid varchar(255), dsr_cardholder varchar(255), dsr_read bool, primary key (dsr_logid))
create table assaabloy_core_logserialnumber (dsr_id varchar(255) not null, dsr_lock_id varchar(255), dsr_serialnumber int8, primary key (dsr_id))
create table assaabloy_core_opening (dsr_id varchar(255) not null, dsr_status varchar(255), primary key (dsr_id))
create table assaabloy_core_otherconfigdefinition (dsr_id varchar(255) not null, dsr_configcode int4, primary key (dsr_id))
create table assaabloy_core_readerproxdescriptor (dsr_id varchar(255) not null, dsr_descriptor0 varchar(255), dsr_descriptor1 varchar(255), dsr_descriptor2 varchar(255), dsr_descriptor3 varchar(255), dsr_descriptor4 varchar(255), dsr_descriptor5 varchar(255), dsr_descriptor6 varchar(255), dsr_descriptor7 varchar(255), dsr_blesupported bool, dsr_activityindicator bool, dsr_twistandgo bool, primary key (dsr_id))
create table assaabloy_core_schedule (dsr_id varchar(255) not null, primary key (dsr_id))
create table assaabloy_core_schedule_dayexcptgroups (dsr_scheduleid varchar(255) not null, dsr_dayexceptiongroupid varchar(255) not null, primary key (dsr_scheduleid, dsr_dayexceptiongroupid))
create table assaabloy_core_schedule_dayperiods (dsr_scheduleid varchar(255) not null, dsr_dayperiodid varchar(255) not null, primary key (dsr_scheduleid, dsr_dayperiodid))
create table assaabloy_core_systemconfigdefinition (dsr_id varchar(255) not null, dsr_configcode int4, primary key (dsr_id))
create table assaabloy_core_user (dsr_id varchar(255) not null, dsr_cardholderid varchar(255), primary key (dsr_id))
create table assaabloy_core_usercredential (dsr_userid varchar(255) not null, dsr_format varchar(255), dsr_intvalue int8, dsr_facilitycode int8, dsr_stringvalue varchar(255), dsr_idx int4 not null, primary key (dsr_userid, dsr_idx))
create table assaabloy_core_accesspoint_batterylevel (dsr_lock_id varchar(255) not null, dsr_log_timestamp timestamp not null, dsr_voltage varchar(255))
create table assaabloy_core_accesspointconfigitems (dsr_accesspoint_id varchar(255) not null, dsr_code int4, dsr_value varchar(255))
create table assaabloy_core_config_paramater (dsr_key varchar(255) not null, dsr_value varchar(255), primary key (dsr_key))
create table assaabloy_core_email_configuration (email_from varchar(255), email_cc varchar(255), email_to varchar(255), password varchar(255), email_host varchar(255), email_port varchar(255), email_connection varchar(255), email_authorization varchar(255))
create table assaabloy_core_logdata (dsr_logentryid int8 not null, dsr_key varchar(255), dsr_value varchar(255))
create table assaabloy_core_radiocertificateupdate (dsr_id varchar(255) not null, dsr_accesspoint_id varchar(255), primary key (dsr_id))
create table assaabloy_core_userflag (dsr_userid varchar(255) not null, dsr_flag varchar(255))
create table assaabloy_core_dayperiod_weekday (dsr_dayperiodid varchar(255) not null, dsr_weekday int4)
create table assaabloy_core_dayperiod_timeperiod (dsr_dayperiodid varchar(255) not null, dsr_starttime varchar(255), dsr_endtime varchar(255))
create table assaabloy_core_dayexception_timeperiod (dsr_dayexceptionid varchar(255) not null, dsr_starttime varchar(255), dsr_endtime varchar(255))
alter table assaabloy_core_accesspoint add constraint FK6D3913763B3390C5 foreign key (dsr_doortypeid) references assaabloy_core_doortype
alter table assaabloy_core_accesspoint_doorattributes add constraint FKE045CB6E9EE88D83 foreign key (dsr_id) references assaabloy_core_accesspoint
alter table assaabloy_core_accesspointmode add constraint FK3B29A219733CC5E3 foreign key (dsr_schedule) references assaabloy_core_schedule
alter table assaabloy_core_accesspointmodedoors add constraint FKF7EA180CDFA692C foreign key (dsr_modeid) references assaabloy_core_accesspointmode
alter table assaabloy_core_authorization add constraint FK34E48AC3733CC5E3 foreign key (dsr_schedule) references assaabloy_core_schedule
alter table assaabloy_core_authorization_authorizationtypes add constraint FK9783A29CE888653 foreign key (dsr_authorizationid) references assaabloy_core_authorization
alter table assaabloy_core_authorizationdoors add constraint FK8D809A2E888653 foreign key (dsr_authorizationid) references assaabloy_core_authorization
alter table assaabloy_core_authorizationusers add constraint FK9C94525E888653 foreign key (dsr_authorizationid) references assaabloy_core_authorization
alter table assaabloy_core_communicationendpoint_accesspoints add constraint FKF44F5791B680205C foreign key (dsr_endpointid) references assaabloy_core_communicationendpoint
alter table assaabloy_core_dayexceptiongroup_dayexceptions add constraint FK5314ED9781B513D6 foreign key (dsr_dayexceptionid) references assaabloy_core_dayexception
alter table assaabloy_core_dayexceptiongroup_dayexceptions add constraint FK5314ED97D9345C5E foreign key (dsr_dayexceptiongroupid) references assaabloy_core_dayexceptiongroup
alter table assaabloy_core_defaultconfigitem add constraint FK6793BBA03B3390C5 foreign key (dsr_doortypeid) references assaabloy_core_doortype
alter table assaabloy_core_defaultconfigitem add constraint FK6793BBA025FCABC2 foreign key (dsr_configitemid) references assaabloy_core_configitemdefinition
alter table assaabloy_core_logentry add constraint FK47B5F24C6B13B2 foreign key (dsr_cardholder) references assaabloy_core_cardholder
alter table assaabloy_core_schedule_dayexcptgroups add constraint FK3C15823ED9345C5E foreign key (dsr_dayexceptiongroupid) references assaabloy_core_dayexceptiongroup
alter table assaabloy_core_schedule_dayexcptgroups add constraint FK3C15823ECF20BA3E foreign key (dsr_scheduleid) references assaabloy_core_schedule
alter table assaabloy_core_schedule_dayperiods add constraint FKA6491128D19363A0 foreign key (dsr_dayperiodid) references assaabloy_core_dayperiod
alter table assaabloy_core_schedule_dayperiods add constraint FKA6491128CF20BA3E foreign key (dsr_scheduleid) references assaabloy_core_schedule
alter table assaabloy_core_usercredential add constraint FKF5457158A7111CAB foreign key (dsr_userid) references assaabloy_core_user
create sequence hibernate_sequence
alter table assaabloy_core_logdata add constraint fk_logdata_logentry foreign key (dsr_logentryid) references assaabloy_core_logentry
insert into assaabloy_core_database_version (dsr_id, dsr_version) values ('storage/postgresqldialect', 40)
