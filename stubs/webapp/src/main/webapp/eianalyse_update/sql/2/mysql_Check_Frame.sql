-- 模块表有禁用标识字段时脚本已执行
select count(1) from information_schema.columns where table_schema = database() and table_name = 'frame_module' and column_name = 'isdisable';
