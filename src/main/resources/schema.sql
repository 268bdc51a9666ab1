-- 项目的 MariaDB 表结构 (bin/services.sh 载入; 应用连接以 sql_mode=ORACLE 运行)
-- 按功能分节, 各节放该功能用到的表、视图、序列与过程

-- ==== 公共: Oracle 函数在 MariaDB 中的替代 ====
CREATE FUNCTION to_number(s VARCHAR(64)) RETURNS DECIMAL(38,10) DETERMINISTIC RETURN CAST(s AS DECIMAL(38,10));

-- ==== 公共表 (多个功能共用) ====
-- 系统参数
CREATE TABLE sys_userpara (
	chr_id VARCHAR(38),
	chr_code VARCHAR(100),
	chr_name VARCHAR(200),
	chr_value VARCHAR(1000),
	chr_desc VARCHAR(500),
	sys_id VARCHAR(38),
	is_visible INT DEFAULT 1,
	is_edit INT,
	rg_code VARCHAR(42),
	set_year INT
);

-- ==== 工作日历 (workday) ====
CREATE TABLE sys_work_day (
	china_date VARCHAR(10) NOT NULL PRIMARY KEY,
	set_year INT,
	date_month VARCHAR(2),
	date_day VARCHAR(2),
	week VARCHAR(2),
	date_type VARCHAR(1)
);

-- ==== 登录、用户与会话 (login) ====
CREATE TABLE sys_usermanage (
	user_id VARCHAR(38),
	user_code VARCHAR(60),
	user_name VARCHAR(100),
	password VARCHAR(100),
	enabled INT DEFAULT 1,
	org_type VARCHAR(10),
	belong_org VARCHAR(38),
	belong_type VARCHAR(10),
	set_year INT,
	rg_code VARCHAR(42),
	locked_date VARCHAR(19),
	is_ever_locked VARCHAR(1) DEFAULT '0',
	ca_serial VARCHAR(100),
	org_code VARCHAR(42),
	level_num INT,
	is_leaf INT,
	gender VARCHAR(1),
	telephone VARCHAR(30),
	mobile VARCHAR(30),
	headship_code VARCHAR(42),
	birthday VARCHAR(10),
	address VARCHAR(200),
	email VARCHAR(100),
	user_type INT,
	is_audit INT,
	audit_date VARCHAR(30),
	audit_user VARCHAR(38),
	nickname VARCHAR(100),
	last_ver VARCHAR(30),
	mb_id VARCHAR(38),
	security_level INT,
	init_password VARCHAR(100),
	identity_card VARCHAR(30),
	gp_org VARCHAR(38),
	title_tech VARCHAR(100),
	rtxuin VARCHAR(30),
	photo VARCHAR(500),
	photo_blobid VARCHAR(38),
	co_name VARCHAR(200),
	emp_index INT,
	payment_password VARCHAR(100),
	is_edit_pwd INT,
	is_three_security INT,
	imsi VARCHAR(30),
	imei VARCHAR(30),
	weixin VARCHAR(100)
);
CREATE TABLE sys_user (
	user_id VARCHAR(38),
	user_code VARCHAR(60),
	user_name VARCHAR(100),
	enabled INT DEFAULT 1,
	org_type VARCHAR(10),
	set_year INT,
	rg_code VARCHAR(42),
	org_code VARCHAR(42)
);
CREATE TABLE sys_orgtype (
	orgtype_code VARCHAR(10),
	ele_code VARCHAR(42)
);
CREATE TABLE sys_user_region (user_id VARCHAR(38), rg_code VARCHAR(42));
CREATE TABLE ele_region (
	chr_id VARCHAR(38),
	chr_code VARCHAR(42),
	chr_code1 VARCHAR(42),
	chr_name VARCHAR(100),
	is_top VARCHAR(1),
	is_valid INT DEFAULT 1,
	enabled INT DEFAULT 1,
	is_deleted INT DEFAULT 0,
	set_year VARCHAR(4)
);
CREATE TABLE sys_app (
	sys_id VARCHAR(10),
	sys_name VARCHAR(100),
	enabled VARCHAR(1) DEFAULT '1',
	is_dstore VARCHAR(1),
	is_offline VARCHAR(1),
	application_handle VARCHAR(200),
	jar_names VARCHAR(500),
	version VARCHAR(30),
	deploy_folder VARCHAR(100),
	sys_guid VARCHAR(64),
	sys_desc VARCHAR(400)
);
CREATE TABLE sys_user_sys (user_sys_id VARCHAR(38), login_img VARCHAR(200), enabled INT DEFAULT 1);
CREATE TABLE sys_plugs_state (pro_id VARCHAR(10), state VARCHAR(10));
CREATE TABLE sys_module (module_id VARCHAR(38), sys_id VARCHAR(10));
CREATE TABLE sys_role_menu_module (role_id VARCHAR(38), module_id VARCHAR(38), rg_code VARCHAR(42), set_year INT);
CREATE TABLE sys_role (
	role_id VARCHAR(38),
	role_code VARCHAR(42),
	role_name VARCHAR(100),
	user_sys_id VARCHAR(38),
	rg_code VARCHAR(42),
	set_year INT,
	enabled INT
);
CREATE TABLE sys_user_role_rule (
	user_id VARCHAR(38),
	role_id VARCHAR(38),
	rg_code VARCHAR(42),
	set_year INT,
	rule_id VARCHAR(38)
);
CREATE TABLE sys_role_menu (role_id VARCHAR(38), menu_id VARCHAR(38), rg_code VARCHAR(42), set_year INT);
CREATE TABLE sys_menu (
	menu_id VARCHAR(38),
	menu_code VARCHAR(42),
	menu_name VARCHAR(100),
	level_num INT,
	is_leaf INT,
	parent_id VARCHAR(38),
	url VARCHAR(500),
	disp_order INT
);
CREATE TABLE ma_ele_st (
	chr_id VARCHAR(38),
	chr_code VARCHAR(42),
	chr_name VARCHAR(100),
	parent_id VARCHAR(38),
	is_leaf INT,
	enabled INT DEFAULT 1,
	set_year INT,
	rg_code VARCHAR(42)
);
CREATE TABLE ma_ele_mb (
	chr_id VARCHAR(38),
	chr_code VARCHAR(42),
	chr_name VARCHAR(100),
	set_year INT,
	rg_code VARCHAR(42)
);
CREATE TABLE ma_ele_agency (
	chr_id VARCHAR(38),
	chr_code VARCHAR(42),
	chr_name VARCHAR(100),
	set_year INT,
	rg_code VARCHAR(42),
	parent_id VARCHAR(42),
	enabled INT DEFAULT 1,
	is_deleted INT DEFAULT 0
);
CREATE TABLE sys_loginfo (
	log_id VARCHAR(38),
	user_id VARCHAR(38),
	user_name VARCHAR(100),
	user_ip VARCHAR(60),
	log_type VARCHAR(10),
	oper_time VARCHAR(19),
	rg_code VARCHAR(42),
	set_year INT,
	remark VARCHAR(1000)
);
CREATE TABLE sys_session (
	session_id VARCHAR(38),
	user_id VARCHAR(38),
	user_code VARCHAR(60),
	user_name VARCHAR(100),
	rg_code VARCHAR(42),
	set_year INT,
	start_type VARCHAR(10),
	login_date VARCHAR(19)
);
CREATE TABLE sys_session_bak LIKE sys_session;
CREATE TABLE ur_sys_dw (nd INT, rg_code VARCHAR(42));
CREATE TABLE fasp_t_carole (guid VARCHAR(38), code VARCHAR(42), name VARCHAR(100), status VARCHAR(1));
CREATE TABLE fasp_t_causerrole (userguid VARCHAR(38), roleguid VARCHAR(38));
CREATE VIEW user_tables AS SELECT UPPER(table_name) AS table_name FROM information_schema.tables WHERE table_schema = DATABASE();

-- ==== Redis、过滤器、心跳、定时任务 ====
-- 定时任务 (集群中按任务数分配)
CREATE TABLE sys_autotask (
	autotask_id VARCHAR(38),
	autotask_name VARCHAR(100),
	enabled INT DEFAULT 1,
	rg_code VARCHAR(42),
	set_year INT
);

-- ==== 配置服务 (config) ====
-- 子系统 (其他功能也读)
-- 业务年度当前操作状态
CREATE TABLE sys_year_op_cur_status (
	op_id INT NOT NULL,
	op_status INT,
	set_year INT,
	rg_code VARCHAR(32)
);
-- 查询条件列与查询方案
CREATE TABLE sys_condition_query_column (
	id VARCHAR(64) NOT NULL PRIMARY KEY,
	col_name VARCHAR(100),
	col_title VARCHAR(200),
	col_ref_model VARCHAR(200),
	col_disp_mode VARCHAR(50),
	rg_code VARCHAR(32),
	set_year INT,
	is_enabled INT,
	user_id VARCHAR(64),
	is_private INT
);
CREATE TABLE sys_condition_query_define (
	id VARCHAR(64) NOT NULL PRIMARY KEY,
	query_name VARCHAR(200),
	script_expression TEXT,
	desc_expression TEXT,
	remark VARCHAR(500),
	is_private INT,
	create_user VARCHAR(64),
	create_date VARCHAR(30),
	latest_op_user VARCHAR(64),
	latest_op_date VARCHAR(30),
	last_ver VARCHAR(30),
	set_year INT,
	rg_code VARCHAR(32),
	cfg_content TEXT
);
CREATE TABLE sys_condition_query_lines (
	line_id VARCHAR(64) NOT NULL PRIMARY KEY,
	id VARCHAR(64),
	left_pare VARCHAR(20),
	left_paraname VARCHAR(200),
	operator VARCHAR(20),
	inner_value INT,
	right_paravalue VARCHAR(1000),
	right_pare VARCHAR(20),
	logic_operator VARCHAR(10),
	left_paraid VARCHAR(200),
	right_paraid VARCHAR(1000),
	line_sort INT,
	create_user VARCHAR(64),
	create_date VARCHAR(30),
	latest_op_user VARCHAR(64),
	latest_op_date VARCHAR(30),
	last_ver VARCHAR(30),
	set_year INT,
	rg_code VARCHAR(32)
);
CREATE TABLE sys_condition_query_menu (
	menu_id VARCHAR(64),
	id VARCHAR(64),
	last_ver VARCHAR(30),
	set_year INT,
	rg_code VARCHAR(32),
	user_id VARCHAR(64)
);
-- 用户信息 (登录也用)
-- 用户参数
-- 经济分类要素与政府经济分类对照
CREATE TABLE ma_ele_gov_expeco (
	chr_id VARCHAR(64) NOT NULL PRIMARY KEY,
	chr_code VARCHAR(64),
	chr_name VARCHAR(200),
	parent_id VARCHAR(64),
	set_year INT,
	rg_code VARCHAR(32)
);
CREATE TABLE ma_ele_div_kind LIKE ma_ele_gov_expeco;
CREATE TABLE ma_ele_expeco LIKE ma_ele_gov_expeco;
CREATE TABLE sys_gov_expeco_relation (
	expeco_id VARCHAR(64),
	expeco_code VARCHAR(64),
	expeco_name VARCHAR(200),
	gov_expeco_id VARCHAR(64),
	gov_expeco_code VARCHAR(64),
	gov_expeco_name VARCHAR(200),
	div_kind_id VARCHAR(64),
	div_kind_code VARCHAR(64),
	div_kind_name VARCHAR(200),
	set_year VARCHAR(4),
	rg_code VARCHAR(32)
);
-- 应用数据源 (按列序插入)
CREATE TABLE sys_appdatasource (
	guid VARCHAR(64) NOT NULL PRIMARY KEY,
	tablespace VARCHAR(100),
	databasetype VARCHAR(32),
	ip VARCHAR(100),
	port VARCHAR(10),
	jndiname VARCHAR(100),
	sid VARCHAR(100),
	username VARCHAR(100),
	passwd VARCHAR(100),
	updatetime VARCHAR(30)
);
CREATE TABLE sys_appdatasource_relations (
	guid VARCHAR(64) NOT NULL PRIMARY KEY,
	appguid VARCHAR(64),
	datasource VARCHAR(64),
	time VARCHAR(30)
);

-- ==== 菜单状态与视图 (menu, view) ====
CREATE TABLE sys_status (
	status_id VARCHAR(42) NOT NULL PRIMARY KEY,
	status_code VARCHAR(42),
	status_name VARCHAR(100)
);
CREATE TABLE sys_menu_status (
	guid VARCHAR(42) NOT NULL PRIMARY KEY,
	menu_id VARCHAR(42),
	status_id VARCHAR(42),
	belone_menu VARCHAR(42),
	belone_menu_name VARCHAR(100),
	show_name VARCHAR(100),
	show_order INT,
	set_year INT,
	rg_code VARCHAR(42),
	last_ver VARCHAR(30)
);
CREATE TABLE sys_menu_status_button (menu_id VARCHAR(42), status_id VARCHAR(42), rg_code VARCHAR(42), set_year INT, button_id VARCHAR(42), button_param VARCHAR(200));
CREATE TABLE sys_role_menu_status (
	role_id VARCHAR(42),
	menu_id VARCHAR(42),
	status_id VARCHAR(42),
	set_year INT,
	rg_code VARCHAR(42),
	last_ver VARCHAR(30),
	show_right INT
);
CREATE TABLE sys_role_menu_status_button (role_id VARCHAR(42), menu_id VARCHAR(42), status_id VARCHAR(42), rg_code VARCHAR(42), set_year INT, button_id VARCHAR(42));
CREATE TABLE sys_menu_view (
	menuview_id VARCHAR(42) NOT NULL PRIMARY KEY,
	menu_guid VARCHAR(42),
	ui_id VARCHAR(42),
	disp_order INT,
	remark VARCHAR(200),
	rg_code VARCHAR(42),
	set_year INT
);
CREATE TABLE sys_menu_button (btn_id VARCHAR(42), btn_name VARCHAR(100), btn_code VARCHAR(42), remark VARCHAR(200), menu_id VARCHAR(42));
CREATE TABLE sys_action (
	action_id VARCHAR(42) NOT NULL PRIMARY KEY,
	action_code VARCHAR(42),
	action_name VARCHAR(100),
	func_name VARCHAR(100),
	param VARCHAR(200),
	icon_name VARCHAR(100),
	action_type VARCHAR(42),
	rg_code VARCHAR(42),
	set_year INT
);
CREATE TABLE sys_menu_action (
	chr_id VARCHAR(42) NOT NULL PRIMARY KEY,
	action_id VARCHAR(42),
	menu_id VARCHAR(42),
	show_order INT,
	show_name VARCHAR(100),
	remark VARCHAR(200),
	rg_code VARCHAR(42),
	set_year INT
);

-- ==== 消息与待办 (message) ====
CREATE TABLE msg_entity (
	id BIGINT NOT NULL PRIMARY KEY,
	upid BIGINT,
	batch_id BIGINT,
	parent_id VARCHAR(38),
	is_valid VARCHAR(1),
	rg_code VARCHAR(42),
	set_year VARCHAR(4),
	send_type VARCHAR(4),
	from_user_id VARCHAR(38),
	from_user_telecode VARCHAR(100),
	to_user_id VARCHAR(38),
	to_user_telecode VARCHAR(100),
	title VARCHAR(500),
	content TEXT,
	msg_rule_code VARCHAR(60),
	status VARCHAR(1),
	create_date DATETIME
);
CREATE TABLE msg_log (
	id BIGINT NOT NULL PRIMARY KEY,
	is_valid VARCHAR(1),
	rg_code VARCHAR(42),
	set_year VARCHAR(4),
	create_date VARCHAR(30),
	send_date VARCHAR(30),
	status VARCHAR(1),
	msg_id BIGINT,
	from_user_id VARCHAR(38),
	from_user_telecode VARCHAR(100),
	to_user_id VARCHAR(38),
	to_user_telecode VARCHAR(100),
	send_type VARCHAR(4),
	msg_title VARCHAR(500),
	msg_content TEXT,
	upid BIGINT,
	batch_id BIGINT
);
CREATE TABLE msg_current_task (
	id BIGINT NOT NULL PRIMARY KEY,
	msg_id BIGINT,
	is_valid VARCHAR(1),
	rg_code VARCHAR(42),
	set_year VARCHAR(4),
	status VARCHAR(1),
	send_type VARCHAR(4),
	from_user_id VARCHAR(38),
	from_user_telecode VARCHAR(100),
	to_user_id VARCHAR(38),
	to_user_telecode VARCHAR(100),
	msg_title VARCHAR(500),
	msg_content TEXT,
	upid BIGINT,
	batch_id BIGINT
);
CREATE TABLE msg_complete_task LIKE msg_current_task;
CREATE TABLE msg_task_lock (status VARCHAR(1));
INSERT INTO msg_task_lock (status) VALUES ('0');
CREATE TABLE msg_serialize_obj (
	id BIGINT NOT NULL PRIMARY KEY,
	obj LONGBLOB,
	rg_code VARCHAR(42),
	set_year INT
);
CREATE SEQUENCE msg_seq_msg_entity_id;
CREATE SEQUENCE msg_seq_log_id;
CREATE SEQUENCE msg_seq_task_id;
CREATE SEQUENCE msg_seq_serialize_obj_id;
-- 消息规则, 规则的内容字段, 规则限定的单位, 规则对应的流程节点与动作, 规则接收人
CREATE TABLE msg_rule (
	id VARCHAR(38) NOT NULL PRIMARY KEY,
	msg_rule_code VARCHAR(60),
	msg_rule_name VARCHAR(200),
	content_title VARCHAR(500),
	content_model TEXT,
	send_type VARCHAR(4),
	invoketype VARCHAR(1),
	enabled VARCHAR(1),
	rg_code VARCHAR(42),
	set_year VARCHAR(4)
);
CREATE TABLE msg_rule_field (
	msg_rule_id VARCHAR(38),
	key_name VARCHAR(100),
	value_name VARCHAR(100)
);
CREATE TABLE msg_rule_org (
	msg_rule_id VARCHAR(38),
	agency_code VARCHAR(42),
	rg_code VARCHAR(42),
	set_year VARCHAR(4)
);
CREATE TABLE msg_rule_workflow (
	msg_rule_id VARCHAR(38),
	node_id BIGINT,
	action_type_code VARCHAR(30),
	rg_code VARCHAR(42),
	set_year VARCHAR(4)
);
CREATE TABLE msg_rule_receiver (
	msg_rule_id VARCHAR(38),
	user_group_id VARCHAR(38),
	user_id VARCHAR(38),
	role_id VARCHAR(38),
	is_user VARCHAR(1),
	is_valid VARCHAR(1),
	rg_code VARCHAR(42),
	set_year VARCHAR(4)
);
-- 平台消息 (系统消息、即时消息, group_id 不空为群消息), 群组, 群成员, 附件
CREATE TABLE sys_message (
	msg_id VARCHAR(38) NOT NULL PRIMARY KEY,
	msg_title VARCHAR(500),
	msg_content TEXT,
	msg_type_code INT,
	user_id VARCHAR(38),
	role_id VARCHAR(38),
	group_id VARCHAR(38),
	fromuser VARCHAR(38),
	send_type VARCHAR(4),
	is_temp VARCHAR(1),
	is_send INT,
	is_receive INT,
	send_num INT,
	menu_id VARCHAR(38),
	para_string VARCHAR(1000),
	attachment VARCHAR(1000),
	is_relaterole INT,
	canceltype INT,
	send_time VARCHAR(19)
);
CREATE TABLE sys_message_group (
	group_id VARCHAR(38) NOT NULL PRIMARY KEY,
	group_type VARCHAR(10),
	group_name VARCHAR(200),
	group_number INT,
	group_region VARCHAR(200),
	group_introduction VARCHAR(1000),
	rg_code VARCHAR(42),
	set_year VARCHAR(4),
	has_delete VARCHAR(1),
	create_time VARCHAR(19),
	last_ver VARCHAR(19),
	create_user VARCHAR(38),
	group_logo VARCHAR(500)
);
CREATE TABLE sys_message_group_users (
	group_id VARCHAR(38),
	user_id VARCHAR(38),
	user_name VARCHAR(100),
	last_ack_msg_time VARCHAR(19)
);
CREATE TABLE sys_message_attm (
	attm_id VARCHAR(38) NOT NULL PRIMARY KEY,
	file_name VARCHAR(300),
	file_path VARCHAR(500),
	file_size BIGINT,
	upload_time VARCHAR(19)
);
-- 以下各表其他功能也用 (用户、角色、区划、系统参数、要素、工作流、单据类型)
CREATE TABLE IF NOT EXISTS sys_rule_rcid (rule_id VARCHAR(38), rcid VARCHAR(38), rg_code VARCHAR(42), set_year VARCHAR(4));
CREATE TABLE IF NOT EXISTS sys_user_group (id VARCHAR(38), is_valid VARCHAR(1), rg_code VARCHAR(42), set_year VARCHAR(4));
CREATE TABLE IF NOT EXISTS sys_user_group_relation (user_id VARCHAR(38), user_group_id VARCHAR(38), is_valid VARCHAR(1), rg_code VARCHAR(42), set_year VARCHAR(4));
CREATE TABLE sys_user_org (
	user_id VARCHAR(38),
	org_id VARCHAR(38),
	set_year VARCHAR(4)
);
INSERT INTO sys_userpara (chr_id, chr_code, chr_name, chr_value, sys_id, is_visible, is_edit, rg_code, set_year)
	VALUES ('taskServices', 'sys.taskServices', '待办服务', 'sysMessageTaskClient', '000', 0, 0, '000000', '2026');
CREATE TABLE IF NOT EXISTS sys_billtype (billtype_id VARCHAR(38), billtype_code VARCHAR(42), billtype_name VARCHAR(200), busvou_type_id VARCHAR(38), rg_code VARCHAR(42), set_year VARCHAR(4), coa_id VARCHAR(38));
CREATE TABLE IF NOT EXISTS ma_ele_gp_agency (chr_id VARCHAR(38), chr_code VARCHAR(42), chr_name VARCHAR(200), rg_code VARCHAR(42), set_year VARCHAR(4));
CREATE TABLE IF NOT EXISTS vw_paybank (chr_id VARCHAR(38), chr_code VARCHAR(42), chr_name VARCHAR(200), rg_code VARCHAR(42), set_year VARCHAR(4));
CREATE TABLE IF NOT EXISTS vw_clearbank (chr_id VARCHAR(38), chr_code VARCHAR(42), chr_name VARCHAR(200), rg_code VARCHAR(42), set_year VARCHAR(4));
CREATE TABLE IF NOT EXISTS vw_incomebank (chr_id VARCHAR(38), chr_code VARCHAR(42), chr_name VARCHAR(200), rg_code VARCHAR(42), set_year VARCHAR(4));

-- ==== 要素与字典 (dictionary) ====
CREATE TABLE sys_element (
	chr_id VARCHAR(42) NOT NULL PRIMARY KEY,
	ele_code VARCHAR(42) NOT NULL,
	ele_name VARCHAR(100),
	ele_source VARCHAR(60),
	code_rule VARCHAR(60),
	max_level INT,
	is_rightfilter INT DEFAULT 0,
	enabled INT DEFAULT 1,
	set_year INT,
	rg_code VARCHAR(42)
);
CREATE TABLE ma_ele_agencymb (
	chr_id VARCHAR(42) NOT NULL PRIMARY KEY,
	chr_code VARCHAR(42),
	chr_name VARCHAR(200),
	disp_code VARCHAR(42),
	parent_id VARCHAR(42),
	set_year INT,
	rg_code VARCHAR(42)
);
CREATE TABLE sys_relation_manager (
	relation_id VARCHAR(42) NOT NULL PRIMARY KEY,
	relation_code VARCHAR(42),
	pri_ele_code VARCHAR(42),
	sec_ele_code VARCHAR(42),
	relation_type VARCHAR(10),
	set_year INT,
	rg_code VARCHAR(42)
);
CREATE TABLE sys_relations (
	relation_id VARCHAR(42) NOT NULL,
	pri_ele_value VARCHAR(42),
	sec_ele_value VARCHAR(42),
	remark VARCHAR(200)
);
CREATE TABLE sys_relations_date (
	relation_id VARCHAR(42) NOT NULL PRIMARY KEY,
	latest_op_date DATETIME
);
CREATE TABLE IF NOT EXISTS sys_right_group (
	right_group_id VARCHAR(42) NOT NULL PRIMARY KEY,
	rule_id BIGINT,
	right_group_describe VARCHAR(200),
	right_type VARCHAR(10),
	rg_code VARCHAR(42),
	set_year INT
);
CREATE TABLE IF NOT EXISTS sys_right_group_type (
	right_group_id VARCHAR(42),
	ele_code VARCHAR(42),
	right_type INT,
	rg_code VARCHAR(42)
);
CREATE TABLE IF NOT EXISTS sys_right_group_detail (
	right_group_id VARCHAR(42),
	ele_code VARCHAR(42),
	ele_value VARCHAR(42)
);
CREATE TABLE IF NOT EXISTS sys_rule_cross_join_add (
	rule_id BIGINT,
	agency_id VARCHAR(42),
	bis_id VARCHAR(42)
);
CREATE TABLE IF NOT EXISTS sys_rule_cross_join_del (
	rule_id BIGINT,
	agency_id VARCHAR(42),
	bis_id VARCHAR(42)
);
CREATE TABLE IF NOT EXISTS sys_uimanager (
	ui_id VARCHAR(42) NOT NULL PRIMARY KEY,
	ui_code VARCHAR(42),
	ui_name VARCHAR(200),
	ui_type VARCHAR(10),
	ui_source VARCHAR(200),
	remark VARCHAR(200),
	columns INT,
	id VARCHAR(42),
	title VARCHAR(200),
	query_relation_sign VARCHAR(10),
	sys_id VARCHAR(10),
	set_year INT,
	rg_code VARCHAR(42)
);
CREATE TABLE IF NOT EXISTS sys_uidetail (
	ui_detail_id VARCHAR(42) NOT NULL PRIMARY KEY,
	ui_id VARCHAR(42),
	title VARCHAR(200),
	source VARCHAR(42),
	disp_mode VARCHAR(42),
	is_nessary VARCHAR(10),
	is_enabled VARCHAR(10),
	enabled INT,
	field_index INT,
	id VARCHAR(42),
	visible VARCHAR(10),
	width VARCHAR(10),
	parent_id VARCHAR(42),
	header_level VARCHAR(10),
	sum_flag VARCHAR(10),
	ref_model VARCHAR(200),
	query_relation_sign VARCHAR(10),
	editable VARCHAR(10),
	value VARCHAR(200),
	is_must_input VARCHAR(10),
	set_year INT,
	rg_code VARCHAR(42)
);
CREATE TABLE IF NOT EXISTS ma_ele_bis (
	chr_id VARCHAR(42) NOT NULL,
	chr_code VARCHAR(42),
	chr_name VARCHAR(200),
	parent_id VARCHAR(42),
	public_sign INT DEFAULT 0,
	enabled INT DEFAULT 1,
	is_deleted INT DEFAULT 0,
	set_year INT,
	rg_code VARCHAR(42)
);
CREATE TABLE IF NOT EXISTS ma_ele_bis_belong (
	bis_id VARCHAR(42),
	mb_id VARCHAR(42),
	agency_id VARCHAR(42),
	agencyexp_id VARCHAR(42),
	en_id VARCHAR(42),
	bi_id VARCHAR(42),
	year INT
);
CREATE TABLE IF NOT EXISTS bis_config_parameter (
	chr_code VARCHAR(42),
	chr_value VARCHAR(200),
	set_year INT,
	rg_code VARCHAR(42)
);
CREATE TABLE sys_code_comparison (
	id VARCHAR(42) NOT NULL PRIMARY KEY,
	cp_code VARCHAR(42),
	cp_name VARCHAR(200),
	in_sys_code VARCHAR(42),
	out_sys_code VARCHAR(42),
	set_year INT,
	rg_code VARCHAR(42)
);
CREATE TABLE sys_comparison_detail (
	id VARCHAR(42) NOT NULL PRIMARY KEY,
	cp_code_id VARCHAR(42),
	ele_code VARCHAR(42),
	ele_name VARCHAR(200),
	inner_chr_code VARCHAR(42),
	chr_name VARCHAR(200),
	out_chr_code VARCHAR(42),
	inner_chr_id VARCHAR(42)
);

-- ==== 科目与 CCID (gl) ====
CREATE TABLE gl_coa (
	coa_id VARCHAR(38),
	coa_code VARCHAR(42),
	coa_name VARCHAR(100),
	coa_desc VARCHAR(200),
	ccids_table VARCHAR(60),
	enabled INT DEFAULT 1,
	create_user VARCHAR(38),
	create_date VARCHAR(30),
	latest_op_user VARCHAR(38),
	latest_op_date VARCHAR(30),
	last_ver VARCHAR(30),
	sys_app_name VARCHAR(60),
	rg_code VARCHAR(42),
	set_year INT
);
CREATE TABLE gl_coa_detail (
	coa_detail_id VARCHAR(38),
	coa_id VARCHAR(38),
	ele_code VARCHAR(42),
	default_value VARCHAR(42),
	level_num INT DEFAULT 0,
	is_mustinput INT DEFAULT 0,
	rg_code VARCHAR(42),
	set_year INT
);
-- 要素组合: 各要素 <ele>_id/_code/_name
CREATE TABLE gl_ccids (
	ccid BIGINT,
	coa_id VARCHAR(38),
	md5 VARCHAR(32),
	rcid VARCHAR(38),
	create_date VARCHAR(30),
	latest_op_date VARCHAR(30),
	rg_code VARCHAR(42),
	set_year INT,
	agency_id VARCHAR(42),
	agency_code VARCHAR(42),
	agency_name VARCHAR(200),
	expeco_id VARCHAR(42),
	expeco_code VARCHAR(42),
	expeco_name VARCHAR(200),
	gov_expeco_id VARCHAR(42),
	gov_expeco_code VARCHAR(42),
	gov_expeco_name VARCHAR(200),
	exp_func_id VARCHAR(42),
	exp_func_code VARCHAR(42),
	exp_func_name VARCHAR(200),
	fundtype_id VARCHAR(42),
	fundtype_code VARCHAR(42),
	fundtype_name VARCHAR(200),
	mb_id VARCHAR(42),
	mb_code VARCHAR(42),
	mb_name VARCHAR(200),
	bs_id VARCHAR(42),
	bs_code VARCHAR(42),
	bs_name VARCHAR(200),
	payee_account_id VARCHAR(42),
	payee_account_code VARCHAR(42),
	payee_account_name VARCHAR(200),
	payee_account_no VARCHAR(60),
	payee_account_bank VARCHAR(200)
);
CREATE INDEX gl_ccids_md5 ON gl_ccids (coa_id, md5);
CREATE TABLE gl_manual_ccids (ccid BIGINT, create_date VARCHAR(30));
-- CCID 转换: 来源 CCID 在目标科目体系 coa_id 中的 CCID
CREATE TABLE gl_ccid_trans (
	coa_id VARCHAR(38),
	source_ccid BIGINT,
	target_ccid BIGINT,
	create_date VARCHAR(30)
);
-- 账务明细; fromctrlid/toctrlid 为其减少、增加的余额 (sum_id)
CREATE TABLE gl_journal (
	journal_id VARCHAR(38),
	vou_id VARCHAR(38),
	billtype_code VARCHAR(42),
	ccid VARCHAR(38),
	rcid VARCHAR(38),
	vou_money DECIMAL(18,2),
	set_year INT,
	set_month INT,
	fromctrlid VARCHAR(38),
	toctrlid VARCHAR(38),
	rg_code VARCHAR(42)
);
CREATE TABLE gl_journal_cache LIKE gl_journal;
CREATE TABLE gl_journal_his LIKE gl_journal;
-- 余额
CREATE TABLE gl_balance (
	sum_id VARCHAR(38),
	ccid BIGINT,
	set_month INT,
	avi_money DECIMAL(18,2),
	rg_code VARCHAR(42),
	set_year INT
);

-- ==== 规则、银行账户与页面资源 (rule, account, init) ====
-- 规则: right_type 0 为全部数据, 1 按权限组 (001/002 或, 003 排除)
CREATE TABLE sys_rule (
	rule_id VARCHAR(38),
	rule_code VARCHAR(42),
	rule_name VARCHAR(200),
	right_type VARCHAR(10),
	rg_code VARCHAR(42),
	set_year INT
);
-- 要素定值规则及其明细 (满足 rule_id 时取 ele_value/ele_code/ele_name)
CREATE TABLE sys_ele_rule (
	ele_rule_id VARCHAR(38),
	ele_rule_code VARCHAR(42),
	ele_rule_name VARCHAR(200),
	ele_code VARCHAR(42),
	rg_code VARCHAR(42),
	set_year INT
);
CREATE TABLE sys_ele_rule_detail (
	ele_rule_id VARCHAR(38),
	rule_id VARCHAR(38),
	ele_value VARCHAR(42),
	ele_code VARCHAR(42),
	ele_name VARCHAR(200),
	rg_code VARCHAR(42),
	set_year INT
);
-- 单据类型的定值: valueset_type 0 为固定值 (field_code = default_value), 否则按要素定值规则
CREATE TABLE sys_billtype_valueset (
	billtype_id VARCHAR(38),
	valueset_type INT,
	field_code VARCHAR(42),
	default_value VARCHAR(200),
	ele_rule_id VARCHAR(38),
	rg_code VARCHAR(42),
	set_year INT
);
-- 一组数据定值时的工作表: 每条数据一行 (item_index 为其序号), 其余列按名取自数据
CREATE TABLE sys_rule_data_catch (
	item_index VARCHAR(10),
	is_set VARCHAR(1),
	vou_id VARCHAR(38),
	billtype_code VARCHAR(42),
	agency_id VARCHAR(42), agency_code VARCHAR(42), agency_name VARCHAR(200),
	bis_id VARCHAR(42), bis_code VARCHAR(42), bis_name VARCHAR(200),
	mb_id VARCHAR(42), mb_code VARCHAR(42), mb_name VARCHAR(200),
	fundtype_id VARCHAR(42), fundtype_code VARCHAR(42), fundtype_name VARCHAR(200),
	exp_func_id VARCHAR(42), exp_func_code VARCHAR(42), exp_func_name VARCHAR(200),
	expeco_id VARCHAR(42), expeco_code VARCHAR(42), expeco_name VARCHAR(200)
);
-- 账户类型: ele_source 为账户所在表, owner_type_id 'cz' 为财政账户
CREATE TABLE ma_ele_account_type (
	chr_id VARCHAR(38),
	chr_code VARCHAR(42),
	chr_name VARCHAR(100),
	parent_id VARCHAR(38),
	bank_type_id VARCHAR(38),
	owner_type_id VARCHAR(10),
	ele_source VARCHAR(60),
	ele_code VARCHAR(42)
);
CREATE TABLE ma_ele_account (
	chr_id VARCHAR(38) NOT NULL PRIMARY KEY,
	chr_code VARCHAR(60),
	disp_code VARCHAR(60),
	chr_name VARCHAR(200),
	level_num INT,
	is_leaf INT,
	enabled INT DEFAULT 1,
	create_date VARCHAR(30),
	create_user VARCHAR(42),
	latest_op_date VARCHAR(30),
	latest_op_user VARCHAR(42),
	last_ver VARCHAR(30),
	account_no VARCHAR(60),
	account_name VARCHAR(200),
	bank_code VARCHAR(42),
	bank_name VARCHAR(200),
	bank_id VARCHAR(38),
	account_type VARCHAR(42),
	owner_code VARCHAR(42),
	owner_name VARCHAR(200),
	start_date VARCHAR(30),
	stop_date VARCHAR(30),
	is_default VARCHAR(10),
	remark VARCHAR(200),
	is_public VARCHAR(10),
	rg_code VARCHAR(42),
	set_year INT
);
CREATE TABLE ma_ele_payee_account LIKE ma_ele_account;
ALTER TABLE ma_ele_payee_account ADD payee_name VARCHAR(200), ADD is_deleted INT DEFAULT 0, ADD foreign_code VARCHAR(60);
CREATE TABLE ma_ele_bank (
	chr_id VARCHAR(38),
	chr_code VARCHAR(42),
	chr_name VARCHAR(200),
	parent_id VARCHAR(38),
	enabled INT DEFAULT 1,
	rg_code VARCHAR(42),
	set_year INT
);
-- 视图的配置项 (uiconf_id 为 sys_uidetail.ui_detail_id)
CREATE TABLE sys_uiconf_detail (
	uiconf_id VARCHAR(42),
	uiconf_field VARCHAR(100),
	uiconf_value VARCHAR(200)
);
-- 角色可用的菜单按钮
CREATE TABLE sys_role_menu_button (
	button_id VARCHAR(42),
	menu_id VARCHAR(42),
	role_id VARCHAR(42),
	rg_code VARCHAR(42),
	set_year INT
);
-- 汇总类型 (账户) 的科目体系与业务凭证类型的记账模板: 页面取来源科目体系
CREATE TABLE gl_sum_type (
	sum_type_id VARCHAR(38),
	coa_id VARCHAR(38),
	rg_code VARCHAR(42),
	set_year VARCHAR(4)
);
CREATE TABLE gl_busvou_acctmdl (
	account_id VARCHAR(38),
	vou_type_id VARCHAR(38),
	rg_code VARCHAR(42),
	set_year VARCHAR(4)
);

-- ==== 门户与 Web 服务 (portal) ====
-- 区划 (年度、区划选择)
CREATE TABLE ma_ele_rg (chr_id VARCHAR(38), chr_code VARCHAR(42), chr_name VARCHAR(100), set_year INT);
-- 角色的门户页面分组 (fasp2.0)
CREATE TABLE sys_login_config (role_id VARCHAR(38), group_type VARCHAR(20));
CREATE TABLE fasp_t_pubmenu (
	guid VARCHAR(38),
	code VARCHAR(42),
	name VARCHAR(100),
	url VARCHAR(500),
	parentguid VARCHAR(38),
	levelno INT,
	isleaf INT,
	menuorder INT
);
CREATE TABLE fasp_t_carolemenu (roleguid VARCHAR(38), menuguid VARCHAR(38));
CREATE TABLE ap_group_page (
	page_id VARCHAR(38),
	page_title VARCHAR(200),
	page_desc VARCHAR(500),
	page_type VARCHAR(2),
	page_order INT,
	page_url VARCHAR(500)
);
CREATE TABLE ap_role_page (
	role_id VARCHAR(38),
	page_id VARCHAR(38),
	rg_code VARCHAR(42),
	set_year INT
);
CREATE TABLE ap_page_portlet (
	id VARCHAR(38),
	page_id VARCHAR(38),
	portlet_id VARCHAR(38),
	title VARCHAR(200),
	ord_index INT,
	tab_sign VARCHAR(1)
);
-- 常用操作与 portlet 中的链接; ap_link.guid 由数据库生成
CREATE TABLE ap_link (
	guid VARCHAR(38) DEFAULT (sys_guid()),
	link_title VARCHAR(200),
	link_url VARCHAR(500),
	menu_id VARCHAR(38),
	link_img VARCHAR(200),
	ord_index INT,
	link_type VARCHAR(2),
	create_user VARCHAR(38),
	create_time DATETIME
);
CREATE TABLE ap_link_portlet (
	link_id VARCHAR(38),
	pg_plet_id VARCHAR(38),
	portlet_id VARCHAR(38),
	role_id VARCHAR(38),
	emp_code VARCHAR(38),
	link_order INT,
	link_title VARCHAR(200),
	link_url VARCHAR(500),
	link_type VARCHAR(2),
	menu_id VARCHAR(38),
	link_guid VARCHAR(38),
	co_code VARCHAR(42),
	pub_user VARCHAR(38),
	pub_time DATETIME
);
CREATE TABLE ap_usersystem (link_id VARCHAR(38), system_name VARCHAR(500), user_code VARCHAR(60));
CREATE TABLE ap_dealing_config (target_status_code VARCHAR(20), ori_menu_id VARCHAR(38), target_menu_id VARCHAR(38));

-- ==== 工作流设计 (workflow) ====
CREATE SEQUENCE seq_sys_wf_id;
CREATE TABLE sys_wf_flows (
	wf_id BIGINT NOT NULL PRIMARY KEY,
	wf_code VARCHAR(64),
	wf_name VARCHAR(200),
	wf_table_name VARCHAR(64),
	id_column_name VARCHAR(64),
	set_year INT,
	rg_code VARCHAR(64)
);
CREATE TABLE sys_wf_nodes (
	node_id BIGINT NOT NULL PRIMARY KEY,
	wf_id BIGINT,
	node_code VARCHAR(64),
	node_name VARCHAR(200),
	node_type VARCHAR(3),
	set_year INT,
	rg_code VARCHAR(64)
);
CREATE TABLE sys_wf_node_conditions (
	wf_id BIGINT,
	line_id VARCHAR(64),
	node_id BIGINT,
	next_node_id BIGINT,
	condition_id VARCHAR(200),
	routing_type VARCHAR(3),
	set_year INT,
	rg_code VARCHAR(64)
);
CREATE TABLE sys_wf_current_item (
	node_id BIGINT,
	entity_id VARCHAR(64),
	set_year INT,
	rg_code VARCHAR(64)
);
CREATE TABLE sys_wf_complete_item LIKE sys_wf_current_item;
CREATE TABLE sys_wf_current_tasks (
	entity_id VARCHAR(64),
	wf_id BIGINT,
	current_node_id BIGINT,
	next_node_id BIGINT,
	action_type_code VARCHAR(20),
	operation_date VARCHAR(30),
	create_user VARCHAR(64),
	create_date VARCHAR(30),
	set_year INT,
	rg_code VARCHAR(64)
);
CREATE TABLE sys_wf_complete_tasks LIKE sys_wf_current_tasks;
CREATE TABLE sys_wf_end_tasks LIKE sys_wf_current_tasks;
CREATE TABLE sys_tablemanager (
	table_code VARCHAR(64) NOT NULL PRIMARY KEY,
	table_name VARCHAR(200),
	id_column_name VARCHAR(64)
);
CREATE TABLE sys_wf_extend_rule (
	rule_id VARCHAR(64) NOT NULL PRIMARY KEY,
	rule_name VARCHAR(200),
	rule_type VARCHAR(20),
	sys_type VARCHAR(20)
);
CREATE TABLE sys_metadata (
	field_code VARCHAR(64),
	field_valueset VARCHAR(2000)
);

-- ==== 区划复制 (region) ====
CREATE SEQUENCE seq_sys_frame_id START WITH 100000000;
CREATE TABLE sys_user_rule (user_id VARCHAR(38), rule_id VARCHAR(38), rg_code VARCHAR(42), set_year INT);
CREATE TABLE bis_detail_config (field_code VARCHAR(42), field_name VARCHAR(200), set_year INT, rg_code VARCHAR(42));
CREATE TABLE ele_manage_branch (chr_id VARCHAR(38), chr_code VARCHAR(42), set_year INT, rg_code VARCHAR(42));
CREATE TABLE ele_budget_item LIKE ele_manage_branch;
-- 区划复制过程: 各自把来源区划年度的行复制到目标区划年度 (参数: 来源区划, 目标区划, 来源年度, 目标年度)
DELIMITER //
-- 复制一张表 (须有 rg_code, set_year 列, 否则跳过) 的行; idcol 不空时该列取 seq_sys_frame_id 新值
CREATE PROCEDURE rc_copy_rows(tab VARCHAR(64), idcol VARCHAR(64), srcRg VARCHAR(42), desRg VARCHAR(42), srcYear INT, desYear INT)
BEGIN
	IF (SELECT COUNT(*) FROM information_schema.columns WHERE table_schema = DATABASE() AND table_name = tab AND column_name IN ('rg_code', 'set_year')) = 2 THEN
		DROP TEMPORARY TABLE IF EXISTS rc_rows;
		EXECUTE IMMEDIATE CONCAT('CREATE TEMPORARY TABLE rc_rows AS SELECT * FROM ', tab, ' WHERE rg_code = ? AND set_year = ?') USING srcRg, srcYear;
		UPDATE rc_rows SET rg_code = desRg, set_year = desYear;
		IF idcol IS NOT NULL THEN
			EXECUTE IMMEDIATE CONCAT('UPDATE rc_rows SET ', idcol, ' = NEXT VALUE FOR seq_sys_frame_id');
		END IF;
		EXECUTE IMMEDIATE CONCAT('INSERT INTO ', tab, ' SELECT * FROM rc_rows');
		DROP TEMPORARY TABLE rc_rows;
	END IF;
END//
-- 基础数据 (要素值)
CREATE PROCEDURE basicDataManager(srcRg VARCHAR(42), desRg VARCHAR(42), srcYear INT, desYear INT)
BEGIN
	CALL rc_copy_rows('ma_ele_agency', NULL, srcRg, desRg, srcYear, desYear);
	CALL rc_copy_rows('ma_ele_agencyexp', NULL, srcRg, desRg, srcYear, desYear);
	CALL rc_copy_rows('ma_ele_mb', NULL, srcRg, desRg, srcYear, desYear);
	CALL rc_copy_rows('ma_ele_st', NULL, srcRg, desRg, srcYear, desYear);
	CALL rc_copy_rows('ele_manage_branch', NULL, srcRg, desRg, srcYear, desYear);
	CALL rc_copy_rows('ele_budget_item', NULL, srcRg, desRg, srcYear, desYear);
END//
-- 要素定义与关联关系
CREATE PROCEDURE elementManage(srcRg VARCHAR(42), desRg VARCHAR(42), srcYear INT, desYear INT)
BEGIN
	CALL rc_copy_rows('sys_element', 'chr_id', srcRg, desRg, srcYear, desYear);
	CALL rc_copy_rows('sys_relation_manager', 'relation_id', srcRg, desRg, srcYear, desYear);
	INSERT INTO sys_relations (relation_id, pri_ele_value, sec_ele_value, remark)
		SELECT n.relation_id, r.pri_ele_value, r.sec_ele_value, r.remark FROM sys_relations r
		JOIN sys_relation_manager o ON o.relation_id = r.relation_id AND o.rg_code = srcRg AND o.set_year = srcYear
		JOIN sys_relation_manager n ON n.relation_code = o.relation_code AND n.rg_code = desRg AND n.set_year = desYear;
END//
-- 权限规则
CREATE PROCEDURE ruleManage(srcRg VARCHAR(42), desRg VARCHAR(42), srcYear INT, desYear INT)
BEGIN
	CALL rc_copy_rows('sys_rule', 'rule_id', srcRg, desRg, srcYear, desYear);
END//
-- 用户组
CREATE PROCEDURE groupManage(srcRg VARCHAR(42), desRg VARCHAR(42), srcYear INT, desYear INT)
BEGIN
	CALL rc_copy_rows('sys_user_group', 'id', srcRg, desRg, srcYear, desYear);
END//
-- 规则的权限组 (按规则编码对应到目标区划的规则)
CREATE PROCEDURE rightGroupManage(srcRg VARCHAR(42), desRg VARCHAR(42), srcYear INT, desYear INT)
BEGIN
	DROP TEMPORARY TABLE IF EXISTS rc_groups;
	CREATE TEMPORARY TABLE rc_groups AS
		SELECT g.right_group_id old_id, g.right_group_id new_id, n.rule_id, g.right_group_describe FROM sys_right_group g
		JOIN sys_rule o ON o.rule_id = g.rule_id AND o.rg_code = srcRg AND o.set_year = srcYear
		JOIN sys_rule n ON n.rule_code = o.rule_code AND n.rg_code = desRg AND n.set_year = desYear;
	UPDATE rc_groups SET new_id = NEXT VALUE FOR seq_sys_frame_id;
	INSERT INTO sys_right_group (right_group_id, rule_id, right_group_describe) SELECT new_id, rule_id, right_group_describe FROM rc_groups;
	INSERT INTO sys_right_group_type (right_group_id, ele_code, right_type)
		SELECT m.new_id, t.ele_code, t.right_type FROM sys_right_group_type t JOIN rc_groups m ON m.old_id = t.right_group_id;
	INSERT INTO sys_right_group_detail (right_group_id, ele_code, ele_value)
		SELECT m.new_id, d.ele_code, d.ele_value FROM sys_right_group_detail d JOIN rc_groups m ON m.old_id = d.right_group_id;
	DROP TEMPORARY TABLE rc_groups;
END//
-- 角色与角色的菜单 (按角色编码对应)
CREATE PROCEDURE roleManage(srcRg VARCHAR(42), desRg VARCHAR(42), srcYear INT, desYear INT)
BEGIN
	CALL rc_copy_rows('sys_role', 'role_id', srcRg, desRg, srcYear, desYear);
	INSERT INTO sys_role_menu (role_id, menu_id, rg_code, set_year)
		SELECT n.role_id, m.menu_id, desRg, desYear FROM sys_role_menu m
		JOIN sys_role o ON o.role_id = m.role_id AND o.rg_code = srcRg AND o.set_year = srcYear
		JOIN sys_role n ON n.role_code = o.role_code AND n.rg_code = desRg AND n.set_year = desYear;
	INSERT INTO sys_role_menu_module (role_id, module_id, rg_code, set_year)
		SELECT n.role_id, m.module_id, desRg, desYear FROM sys_role_menu_module m
		JOIN sys_role o ON o.role_id = m.role_id AND o.rg_code = srcRg AND o.set_year = srcYear
		JOIN sys_role n ON n.role_code = o.role_code AND n.rg_code = desRg AND n.set_year = desYear;
END//
-- 界面视图与其明细 (按视图编码对应)
CREATE PROCEDURE viewManage(srcRg VARCHAR(42), desRg VARCHAR(42), srcYear INT, desYear INT)
BEGIN
	CALL rc_copy_rows('sys_uimanager', 'ui_id', srcRg, desRg, srcYear, desYear);
	INSERT INTO sys_uidetail (ui_detail_id, ui_id, title, source, set_year, rg_code)
		SELECT NEXT VALUE FOR seq_sys_frame_id, n.ui_id, d.title, d.source, desYear, desRg FROM sys_uidetail d
		JOIN sys_uimanager o ON o.ui_id = d.ui_id AND o.rg_code = srcRg AND o.set_year = srcYear
		JOIN sys_uimanager n ON n.ui_code = o.ui_code AND n.rg_code = desRg AND n.set_year = desYear;
END//
-- 系统参数
CREATE PROCEDURE userparaManage(srcRg VARCHAR(42), desRg VARCHAR(42), srcYear INT, desYear INT)
BEGIN
	CALL rc_copy_rows('sys_userpara', NULL, srcRg, desRg, srcYear, desYear);
END//
-- 用户随年度结转 (同一年度的新区划只建管理员, 见 ICopyUserImplBO)
CREATE PROCEDURE sys_usermanage_copy(srcRg VARCHAR(42), desRg VARCHAR(42), srcYear INT, desYear INT)
BEGIN
	IF srcYear <> desYear THEN
		CALL rc_copy_rows('sys_usermanage', NULL, srcRg, desRg, srcYear, desYear);
	END IF;
END//
-- 定时任务
CREATE PROCEDURE autoTaskManager(srcRg VARCHAR(42), desRg VARCHAR(42), srcYear INT, desYear INT)
BEGIN
	CALL rc_copy_rows('sys_autotask', 'autotask_id', srcRg, desRg, srcYear, desYear);
END//
-- 总账引擎配置 (参数: 来源年度, 目标年度, 来源区划, 目标区划)
CREATE PROCEDURE fapgl_copy_configure(srcYear VARCHAR(10), desYear VARCHAR(10), srcRg VARCHAR(42), desRg VARCHAR(42))
BEGIN
	CALL rc_copy_rows('gl_coa', NULL, srcRg, desRg, srcYear, desYear);
	CALL rc_copy_rows('gl_coa_detail', NULL, srcRg, desRg, srcYear, desYear);
	CALL rc_copy_rows('gl_sum_type', NULL, srcRg, desRg, srcYear, desYear);
	CALL rc_copy_rows('gl_busvou_acctmdl', NULL, srcRg, desRg, srcYear, desYear);
END//
DELIMITER ;

-- ==== 打印 (commonprint) ====
CREATE TABLE aib_czzhbk_bill (
	bill_id VARCHAR(38) NOT NULL PRIMARY KEY,
	bill_no VARCHAR(42) NOT NULL
);
CREATE TABLE aib_czzhbk_detail (
	detail_id VARCHAR(38) NOT NULL PRIMARY KEY,
	bill_id VARCHAR(38) NOT NULL,
	expfunc_code VARCHAR(42),
	expfunc_name VARCHAR(200),
	agency_code VARCHAR(42),
	agency_name VARCHAR(200),
	pay_money DECIMAL(18,2),
	file_name VARCHAR(200)
);
-- 计划凭证打印视图: 功能分类编码拆为类 (3 位)、款 (2 位)、项 (2 位)
CREATE VIEW vw_aib_czzhbk_rpt AS
	SELECT b.bill_no, SUBSTR(d.expfunc_code, 1, 3) km_l, SUBSTR(d.expfunc_code, 4, 2) km_k, SUBSTR(d.expfunc_code, 6, 2) km_x,
		d.expfunc_name, d.agency_code, d.agency_name, d.pay_money, d.file_name
	FROM aib_czzhbk_bill b JOIN aib_czzhbk_detail d ON d.bill_id = b.bill_id;
-- 系统参数 (配置服务一节也用此表): 打印服务地址
INSERT INTO sys_userpara (chr_id, chr_code, chr_name, chr_value, rg_code, set_year) VALUES ('reportaddr', 'reportaddr', '打印服务地址', 'localhost:8080', '000000', 2026);
-- 系统参数: 用户表开关, 0 为 sys_usermanage (登录与用户中心所用), 1 为 sys_user
INSERT INTO sys_userpara (chr_id, chr_code, chr_name, chr_value, rg_code, set_year) VALUES ('switch01', 'switch01', '用户表开关', '0', '000000', 2026);
