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

-- ==== Redis、过滤器、心跳、定时任务 ====

-- ==== 配置服务 (config) ====

-- ==== 菜单状态与视图 (menu, view) ====

-- ==== 消息与待办 (message) ====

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
CREATE TABLE IF NOT EXISTS ma_ele_agency (
	chr_id VARCHAR(42) NOT NULL PRIMARY KEY,
	chr_code VARCHAR(42),
	chr_name VARCHAR(200),
	parent_id VARCHAR(42),
	enabled INT DEFAULT 1,
	is_deleted INT DEFAULT 0,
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
CREATE TABLE IF NOT EXISTS sys_user_role_rule (
	user_id VARCHAR(42),
	role_id VARCHAR(42),
	rule_id VARCHAR(42),
	set_year INT,
	rg_code VARCHAR(42)
);
CREATE TABLE IF NOT EXISTS sys_right_group (
	right_group_id VARCHAR(42) NOT NULL PRIMARY KEY,
	rule_id BIGINT,
	right_group_describe VARCHAR(200)
);
CREATE TABLE IF NOT EXISTS sys_right_group_type (
	right_group_id VARCHAR(42),
	ele_code VARCHAR(42),
	right_type INT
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
CREATE TABLE IF NOT EXISTS sys_user (
	user_id VARCHAR(42) NOT NULL PRIMARY KEY,
	org_type VARCHAR(42)
);
CREATE TABLE IF NOT EXISTS sys_orgtype (
	orgtype_code VARCHAR(42) NOT NULL PRIMARY KEY,
	ele_code VARCHAR(42)
);
CREATE TABLE IF NOT EXISTS sys_user_org (
	user_id VARCHAR(42),
	org_id VARCHAR(42),
	set_year INT
);
CREATE TABLE IF NOT EXISTS sys_uimanager (
	ui_id VARCHAR(42) NOT NULL PRIMARY KEY,
	ui_code VARCHAR(42),
	ui_name VARCHAR(200),
	ui_type VARCHAR(10),
	set_year INT,
	rg_code VARCHAR(42)
);
CREATE TABLE IF NOT EXISTS sys_uidetail (
	ui_detail_id VARCHAR(42) NOT NULL PRIMARY KEY,
	ui_id VARCHAR(42),
	title VARCHAR(200),
	source VARCHAR(42),
	set_year INT,
	rg_code VARCHAR(42)
);
CREATE TABLE IF NOT EXISTS ma_ele_bis (
	chr_id VARCHAR(42) NOT NULL PRIMARY KEY,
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

-- ==== 规则、银行账户与页面资源 (rule, account, init) ====

-- ==== 门户与 Web 服务 (portal) ====

-- ==== 工作流设计 (workflow) ====

-- ==== 区划复制 (region) ====

-- ==== 打印 (commonprint) ====
