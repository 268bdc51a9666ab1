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
-- 子系统 (其他部分也读)
CREATE TABLE sys_app (
	sys_guid VARCHAR(64) NOT NULL PRIMARY KEY,
	sys_id VARCHAR(32),
	sys_name VARCHAR(100),
	sys_desc VARCHAR(500),
	enabled VARCHAR(1),
	version VARCHAR(32)
);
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
-- 用户信息 (登录部分也用)
CREATE TABLE sys_usermanage (
	user_id VARCHAR(64) NOT NULL,
	set_year INT,
	user_code VARCHAR(64),
	user_name VARCHAR(100),
	telephone VARCHAR(50),
	address VARCHAR(200)
);
-- 用户参数
CREATE TABLE sys_userpara (
	chr_id VARCHAR(64) NOT NULL PRIMARY KEY,
	chr_code VARCHAR(100),
	chr_name VARCHAR(200),
	chr_value VARCHAR(500),
	chr_desc VARCHAR(500),
	sys_id VARCHAR(32),
	is_visible INT,
	is_edit VARCHAR(1),
	rg_code VARCHAR(32),
	set_year INT
);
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

-- ==== 消息与待办 (message) ====

-- ==== 要素与字典 (dictionary) ====

-- ==== 科目与 CCID (gl) ====

-- ==== 规则、银行账户与页面资源 (rule, account, init) ====

-- ==== 门户与 Web 服务 (portal) ====

-- ==== 工作流设计 (workflow) ====

-- ==== 区划复制 (region) ====

-- ==== 打印 (commonprint) ====
