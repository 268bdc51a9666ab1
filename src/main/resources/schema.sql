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

-- ==== 科目与 CCID (gl) ====

-- ==== 规则、银行账户与页面资源 (rule, account, init) ====

-- ==== 门户与 Web 服务 (portal) ====

-- ==== 工作流设计 (workflow) ====

-- ==== 区划复制 (region) ====

-- ==== 打印 (commonprint) ====
