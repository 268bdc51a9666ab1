-- 项目的 MariaDB 表结构 (bin/services.sh 载入; 应用连接以 sql_mode=ORACLE 运行)
-- 每一部分一节, 各节只放本部分用到的表、视图、序列与过程

-- ==== 公共: Oracle 函数在 MariaDB 中的替代 ====
CREATE FUNCTION to_number(s VARCHAR(64)) RETURNS DECIMAL(38,10) DETERMINISTIC RETURN CAST(s AS DECIMAL(38,10));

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
	user_id VARCHAR(38) NOT NULL,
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
	ca_serial VARCHAR(100)
);
CREATE TABLE sys_user (
	user_id VARCHAR(38) NOT NULL,
	user_code VARCHAR(60),
	user_name VARCHAR(100),
	enabled INT DEFAULT 1,
	org_type VARCHAR(10),
	set_year INT,
	rg_code VARCHAR(42)
);
CREATE TABLE sys_orgtype (orgtype_code VARCHAR(10), ele_code VARCHAR(42));
CREATE TABLE sys_user_region (user_id VARCHAR(38), rg_code VARCHAR(42));
CREATE TABLE ele_region (
	chr_id VARCHAR(38),
	chr_code VARCHAR(42),
	chr_code1 VARCHAR(42),
	chr_name VARCHAR(100),
	is_top VARCHAR(1),
	is_valid INT DEFAULT 1
);
CREATE TABLE sys_app (
	sys_id VARCHAR(10) NOT NULL PRIMARY KEY,
	sys_name VARCHAR(100),
	enabled VARCHAR(1) DEFAULT '1',
	is_dstore VARCHAR(1),
	is_offline VARCHAR(1),
	application_handle VARCHAR(200),
	jar_names VARCHAR(500),
	version VARCHAR(30),
	deploy_folder VARCHAR(100)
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
	set_year INT
);
CREATE TABLE sys_user_role_rule (user_id VARCHAR(38), role_id VARCHAR(38), rg_code VARCHAR(42), set_year INT);
CREATE TABLE sys_role_menu (role_id VARCHAR(38), menu_id VARCHAR(38), rg_code VARCHAR(42), set_year INT);
CREATE TABLE sys_menu (
	menu_id VARCHAR(38),
	menu_code VARCHAR(42),
	menu_name VARCHAR(100),
	level_num INT,
	url VARCHAR(500),
	disp_order INT
);
CREATE TABLE sys_userpara (
	chr_id VARCHAR(38),
	chr_code VARCHAR(60),
	chr_name VARCHAR(100),
	chr_value VARCHAR(500),
	chr_desc VARCHAR(500),
	sys_id VARCHAR(10),
	rg_code VARCHAR(42),
	set_year INT,
	is_visible INT DEFAULT 1,
	is_edit VARCHAR(1)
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
CREATE TABLE ma_ele_mb (chr_id VARCHAR(38), chr_code VARCHAR(42), chr_name VARCHAR(100), set_year INT, rg_code VARCHAR(42));
CREATE TABLE ma_ele_agency (chr_id VARCHAR(38), chr_code VARCHAR(42), chr_name VARCHAR(100), set_year INT, rg_code VARCHAR(42));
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

-- ==== 配置服务 (config) ====

-- ==== 菜单状态与视图 (menu, view) ====

-- ==== 消息与待办 (message) ====

-- ==== 要素与字典 (dictionary) ====

-- ==== 科目与 CCID (gl) ====

-- ==== 规则、银行账户与页面资源 (rule, account, init) ====

-- ==== 门户与 Web 服务 (portal) ====

-- ==== 工作流设计 (workflow) ====

-- ==== 区划复制 (region) ====

-- ==== 打印 (commonprint) ====
